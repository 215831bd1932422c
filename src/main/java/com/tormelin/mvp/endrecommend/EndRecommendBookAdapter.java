/*
 * Builds list rows for the books recommended at the end of a book. Each row shows a cover, a name,
 * an intro, a category line and an HTML-rendered message, and has a clickable button view. The
 * adapter inflates each row and, if a click listener was set beforehand, attaches that listener to
 * the button and the cover. BookViewHolder fills the row from a Response_40026_BookInfo and tags
 * both clickable views with that book, so one shared listener can tell which item was clicked.
 */
package com.tormelin.mvp.endrecommend;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.bookread.ndb.util.html.HtmlUtils;
import com.tormelin.common.view.ImageLoader;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.BaseListAdapter;
import com.tormelin.zone.ndaction.NdActionBase;
import com.changu.imageviewlib.roundimageview.RoundedImageView;

public class EndRecommendBookAdapter extends BaseListAdapter<ProtocolData.Response_40026_BookInfo, EndRecommendBookAdapter.BookViewHolder> {

    /**
     * All rows share this one listener, and only holders created after it is set receive it.
     */
    private View.OnClickListener itemClickListener;

    public EndRecommendBookAdapter(Context context) {
        super(context);
    }

    @Override
    protected BookViewHolder createViewHolder(ViewGroup parent, int viewType) {
        BookViewHolder viewHolder = new BookViewHolder(inflateView(R.layout.list_item_end_recommend_book));
        // The listener is attached once, when the holder is created, not on each bind. So
        // setItemClickListener has to run before the list creates its rows.
        if (itemClickListener != null) {
            viewHolder.readButton.setOnClickListener(itemClickListener);
            viewHolder.coverImage.setOnClickListener(itemClickListener);
        }
        return viewHolder;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static class BookViewHolder extends BaseListAdapter.BaseViewHolder<ProtocolData.Response_40026_BookInfo> {
        TextView categoryText;
        RoundedImageView coverImage;
        TextView nameText;
        TextView descText;
        TextView readButton;
        TextView readMsgText;
        private View rootView;

        public BookViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;
            this.descText = (TextView) itemView.findViewById(R.id.desc);
            this.coverImage = itemView.findViewById(R.id.cover);
            this.readMsgText = itemView.findViewById(R.id.read_msg);
            this.readButton = itemView.findViewById(R.id.read);
            // Gives the button a rounded background built from a transparent color, a #999999
            // color and two dp values converted to pixels. This is done once per holder because it
            // does not depend on the bound book.
            ViewCompat.setBackground(readButton, DrawableFactory.createRoundedDrawable(
                    itemView.getContext(),
                    Color.TRANSPARENT,
                    Color.parseColor("#999999"),
                    AppUtil.dpToPxFrame(0.7f),
                    AppUtil.dpToPxFrame(2)));
            this.categoryText = (TextView) itemView.findViewById(R.id.category);
            this.nameText = (TextView) itemView.findViewById(R.id.name);
        }

        @Override
        protected void bindData(ProtocolData.Response_40026_BookInfo t) {
            // A failure while resolving the action name is caught and printed, so the rest of the
            // row still binds.
            try {
                String name = NdActionBase.getActionName(t.readOnlineHref);
                if (!TextUtils.isEmpty(name)) {
                    // The tracking tag is set only when a non-empty name comes out of the book's
                    // readOnlineHref.
                    rootView.setTag(R.id.style_click_track_position, name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            ImageLoader.loadImage(coverImage, t.imgUrl);
            descText.setText(t.introduce);
            categoryText.setText(t.cName + "·" + t.isFull);
            nameText.setText(t.bookName);
            readMsgText.setText(HtmlUtils.parseHtml(t.extMsg));
            // Both clickable views carry the bound book under the same tag key, so the shared
            // listener can read the book back from whichever view was clicked.
            readButton.setTag(R.id.style_click_wrap_data, t);
            coverImage.setTag(R.id.style_click_wrap_data, t);
        }
    }
}
