/*
 * Inflates the style-58 book cover row and fills it from the first entry of a FormItem.
 * createHolder looks up the cover, name, anchor and chapter views once and sets the cover to the
 * default style, default cover image and shared image pullover. bindHolder then casts item 0 to
 * PortalItem_Style58 and copies its cover URL and text fields. Every holder this creator makes
 * shares one remembered FormItem field, so bindHolder must run after createHolder for a new view
 * to be filled.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style58;
import com.tormelin.zone.adapter.FormItem;
import com.tormelin.zone.style.view.StyleBookCoverView;

/**
 * 书籍封面(样式58)
 */
public class BookCoverCreator extends BaseItemCreator<BookCoverCreator.BookCoverHolder, FormItem> {
    /**
     * Last FormItem passed to bindHolder, compared by reference. createHolder resets it to null,
     * so the next bind always runs.
     */
    private FormItem item;

    public class BookCoverHolder implements ItemHolder {
        StyleBookCoverView cover;
        TextView bookName;
        TextView anchor;
        TextView chapterNum;

        public void bindViews(View convertView) {
            cover = (StyleBookCoverView) convertView.findViewById(R.id.cover);
            cover.setCoverStyle(BookCoverLayout.CoverStyle.DEFAULT);
            cover.setDefaultBookCoverResId(BookCoverLayout.CoverStyle.getDefaultCoverResId(BookCoverLayout.CoverStyle.DEFAULT));
            cover.setDrawablePullover(DrawablePulloverHolder.getPullover());
            bookName = (TextView) convertView.findViewById(R.id.bookName);
            anchor = (TextView) convertView.findViewById(R.id.anchor);
            chapterNum = (TextView) convertView.findViewById(R.id.num);
        }

        /**
         * A null itemData leaves the views showing whatever they held before.
         */
        public void bindStyle58(PortalItem_Style58 itemData) {
            if (itemData != null) {
                cover.setImageUrl(itemData.Cover);
                bookName.setText(itemData.BookName);
                anchor.setText(itemData.Anchor);
                chapterNum.setText(itemData.ChapterNum);
            }
        }
    }

    public BookCoverCreator() {
        super(R.layout.style_form58);
    }

    @Override
    protected BookCoverHolder createHolder(Context context, View convertView) {
        BookCoverHolder holder = new BookCoverHolder();
        holder.bindViews(convertView);
        item = null;
        return holder;
    }

    @Override
    protected void bindHolder(BookCoverHolder holder, FormItem item, IDrawablePullover drawablePullover, Context context) {
        if (holder == null)
            return;

        // Same object as the previous bind, so the cast and the view updates are skipped.
        if (item == this.item)
            return;

        this.item = item;
        PortalItem_Style58 itemData = (PortalItem_Style58) item.items.get(0);
        holder.bindStyle58(itemData);
    }
}
