/*
 * Shows book items of type Response_130_BookItem as list rows. FootMarkViewHolder finds the row
 * views once when it is created, and bindData fills them from one book item and tags the row with
 * it.
 */
package com.tormelin.favorite.ndview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.view.CoverLoader;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.BaseListAdapter;
import com.changu.imageviewlib.roundimageview.RoundedImageView;

public class FootMarkAdapter extends BaseListAdapter<ProtocolData.Response_130_BookItem, FootMarkAdapter.FootMarkViewHolder> {
    public FootMarkAdapter(Context context) {
        super(context);
    }

    @Override
    protected FootMarkViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new FootMarkViewHolder(inflate(R.layout.foot_mark_item_layout));
    }

    /**
     * Caches the row's views at creation so that binding only sets values.
     */
    public class FootMarkViewHolder extends BaseListAdapter.BaseViewHolder<ProtocolData.Response_130_BookItem> {
        private TextView subTitle, bookName, star, capacity;
        private RoundedImageView cover;

        public FootMarkViewHolder(View v) {
            super(v);
            subTitle = v.findViewById(R.id.sub_title);
            bookName = v.findViewById(R.id.book_name);
            cover = v.findViewById(R.id.cover);
            star = v.findViewById(R.id.star);
            capacity = v.findViewById(R.id.capacity);
        }

        @Override
        protected void bindData(ProtocolData.Response_130_BookItem item) {
            star.setText(item.star);
            // The category name is shown in the capacity view and the intorduce text in the
            // subtitle.
            capacity.setText(item.cateName);
            bookName.setText(item.bookName);
            subTitle.setText(item.intorduce);
            CoverLoader.load(cover, item.coverImg);
            // The item is tagged under style_click_wrap_data so handlers that read that key get
            // the bound book.
            itemView.setTag(R.id.style_click_wrap_data, item);
        }
    }
}
