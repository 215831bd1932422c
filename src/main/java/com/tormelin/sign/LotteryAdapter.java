/*
 * Grid adapter for the lottery prizes: it inflates one image cell per Response_40048_Items and, on
 * bind, marks the cell selected when the adapter reports the item as selected, then loads the
 * item's image from imgSrc. The lottery dialog reaches each holder through the grid child's tag
 * and flips image's selected state directly while spinning.
 */
package com.tormelin.sign;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.BaseListAdapter;

public class LotteryAdapter extends BaseListAdapter<ProtocolData.Response_40048_Items, LotteryAdapter.LotteryItemViewHolder> {
    public LotteryAdapter(Context context) {
        super(context);
    }

    @Override
    protected LotteryItemViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new LotteryItemViewHolder(inflate(R.layout.grid_item_lottery), this);
    }

    public static class LotteryItemViewHolder extends BaseViewHolder<ProtocolData.Response_40048_Items> {
        ImageView image;
        /**
         * Kept so bindData can ask the owning adapter whether this item is selected.
         */
        private final LotteryAdapter adapter;

        public LotteryItemViewHolder(View v, LotteryAdapter adapter) {
            super(v);
            this.adapter=adapter;
            this.image = (ImageView) v.findViewById(R.id.item);
        }

        @Override
        protected void bindData(ProtocolData.Response_40048_Items data) {
            boolean selected = adapter.isSelected(data);
            image.setSelected(selected);
            DrawablePulloverHolder.getPullover().pullForImageView(data.imgSrc,image);
        }
    }
}
