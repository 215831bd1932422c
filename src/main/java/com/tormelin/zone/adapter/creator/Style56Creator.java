/*
 * Fills a row of two cover slots from the first two entries of a FormItem. createHolder binds each
 * slot's image and text views inside the left and right child layouts. bindHolder hands each slot
 * its entry and ties each present entry to its own url through ItemActionHelper. Rebinding the
 * last bound FormItem is skipped, and a missing entry makes its slot invisible.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormItem;
import com.tormelin.zone.adapter.ItemActionHelper;

public class Style56Creator extends BaseItemCreator<Style56Creator.Style56Holder, FormItem> {

    /**
     * The last FormItem bound by this creator, compared by identity. It is updated only after the
     * null-holder check passes.
     */
    private FormItem lastItem;
    public Style56Creator() {
        super(R.layout.style56_item_layout);
    }

    @Override
    protected Style56Holder createHolder(Context context, View inflatedView) {
        Style56Holder style56Holder = new Style56Holder();
        style56Holder.leftSlot = new CoverSlotHolder();
        style56Holder.leftSlot.bindViews(inflatedView.findViewById(R.id.style56_left));
        style56Holder.rightSlot = new CoverSlotHolder();
        style56Holder.rightSlot.bindViews(inflatedView.findViewById(R.id.style56_tight));
        return style56Holder;
    }

    @Override
    protected void bindHolder(Style56Holder holder, FormItem item, IDrawablePullover puller, Context context) {
        if (holder == null) {
            return;
        }

        if (item == lastItem) {
            return;
        }

        lastItem = item;

        // With one entry the right slot gets null and is hidden; with none, both slots are hidden.
        // Entries past the second are ignored.
        ProtocolData.PortalItem_Style56 leftItem = item.items.size() > 0
                ? (ProtocolData.PortalItem_Style56) item.items.get(0) : null;
        ProtocolData.PortalItem_Style56 rightItem = item.items.size() > 1
                ? (ProtocolData.PortalItem_Style56) item.items.get(1) : null;

        holder.leftSlot.bindItem(leftItem);
        if (leftItem != null) {
            ItemActionHelper.bindActionUrl(holder.leftSlot.rootView, lastItem, leftItem, leftItem.url);
        }

        holder.rightSlot.bindItem(rightItem);
        if (rightItem != null) {
            ItemActionHelper.bindActionUrl(holder.rightSlot.rootView, lastItem, rightItem, rightItem.url);
        }
    }

    class Style56Holder implements ItemHolder {
        public CoverSlotHolder leftSlot;
        public CoverSlotHolder rightSlot;
    }

    class CoverSlotHolder {
        View rootView;
        public ImageView image;
        public TextView title;
        public TextView subTitle;

        public void bindViews(View root) {
            image = (ImageView) root.findViewById(R.id.image);
            title = (TextView) root.findViewById(R.id.tv_title);
            subTitle = (TextView) root.findViewById(R.id.tv_sub_title);
            rootView = root;
        }

        public void bindItem(ProtocolData.PortalItem_Style56 item) {
            // INVISIBLE rather than GONE, so an empty slot still takes its space and the other
            // slot keeps its place.
            rootView.setVisibility(item == null ? View.INVISIBLE : View.VISIBLE);
            if (item == null) {
                return;
            }
            // Images load through the shared DrawablePulloverHolder pullover, not the one passed
            // to bindHolder.
            DrawablePulloverHolder.getPullover().pullForImageView(item.icon, image);
            title.setText(item.title);
            subTitle.setText(item.subTitle);
        }
    }
}
