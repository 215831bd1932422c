/*
 * Binds a row from the first portal item, which it casts to PortalItem_Style46. It loads the left
 * and right images, sets the title and subtitle, and attaches the item's action to the whole row.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormItem;
import com.tormelin.zone.adapter.ItemActionHelper;

/**
 * 左右各一张图片
 */
public class LeftRightImageCreator extends
        BaseItemCreator<LeftRightImageCreator.LeftRightImageHolder, FormItem> {
    public LeftRightImageCreator() {
        super(R.layout.item_form_style46);
    }

    /**
     * Views are looked up once in createHolder and filled on every bind.
     */
    public class LeftRightImageHolder implements ItemHolder {
        ImageView rightImage;

        ImageView leftImage;

        TextView titleView;

        TextView messageView;

        /**
         * The row's root view; it receives the click action in bindHolder.
         */
        public View rootView;
    }

    @Override
    protected LeftRightImageHolder createHolder(Context context, View itemView) {
        LeftRightImageHolder newHolder = new LeftRightImageHolder();

        newHolder.rightImage = (ImageView) itemView.findViewById(R.id.rightImage);
        newHolder.leftImage = (ImageView) itemView.findViewById(R.id.leftImage);
        newHolder.titleView = (TextView) itemView.findViewById(R.id.title);
        newHolder.messageView = (TextView) itemView.findViewById(R.id.message);

        newHolder.rootView = itemView;

        return newHolder;
    }

    @Override
    protected void bindHolder(LeftRightImageHolder holder, FormItem item,
                              IDrawablePullover pullover, Context context) {
        // Only the first element is read; an empty list or a non-Style46 first item throws here.
        ProtocolData.PortalItem_Style46 styleItem = (ProtocolData.PortalItem_Style46) item.items.get(0);

        // The left image is loaded without a placeholder, while the right one uses the small book
        // cover placeholder.
        pullover.pullForImageView(styleItem.leftImg, holder.leftImage);
        pullover.pullForImageView(styleItem.rightImg,
                BookCoverLayout.CoverStyle.getDefaultResId(BookCoverLayout.CoverStyle.SMALL),
                holder.rightImage);
        holder.titleView.setText(styleItem.title);
        holder.messageView.setText(styleItem.subTitle);

        // The action is attached to the root view, so a tap anywhere on the row triggers it.
        ItemActionHelper.bindItemAction(holder.rootView, item, styleItem);
    }
}
