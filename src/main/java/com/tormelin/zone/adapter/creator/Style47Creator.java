/*
 * Fills a three-cell row of style-47 entries (image, title, total) from one FormItem. createHolder
 * wraps the left, center and right child views in Style47Cell objects. bindHolder takes entries 0
 * to 2 of the item list and passes each, with the image pullover, to its cell. The cells are inner
 * instances that read the creator's item field when attaching click actions, so bindHolder sets
 * that field before binding them.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style47;
import com.tormelin.zone.adapter.FormItem;
import com.tormelin.zone.adapter.ItemActionHelper;

/**
 * 样式47 创建器
 */
public class Style47Creator extends BaseItemCreator<Style47Creator.Style47Holder, FormItem> {
    /**
     * Last FormItem bound, compared by reference to skip repeat binds. createHolder clears it so a
     * new holder is always filled.
     */
    private FormItem item;

    public class Style47Cell {

        View root;
        ImageView image;
        TextView title;
        TextView total;

        public void bindViews(View root) {
            this.root = root;

            image = (ImageView) root.findViewById(R.id.id_img);
            title = (TextView) root.findViewById(R.id.id_title);
            total = (TextView) root.findViewById(R.id.id_total);
        }

        public void bindStyle47(PortalItem_Style47 itemData, IDrawablePullover drawablePullover) {
            // A missing entry removes the cell from layout (GONE), so a row with two entries shows
            // only the left and center cells.
            root.setVisibility(itemData == null ? View.GONE : View.VISIBLE);
            if (itemData == null)
                return;
            // Falls back to the shared pullover when bindHolder received none.
            if (drawablePullover == null) {
                drawablePullover = DrawablePulloverHolder.getPullover();
            }
            drawablePullover.pullForImageView(itemData.imgUrl, image);
            title.setText(itemData.title);
            total.setText(itemData.total);
            ItemActionHelper.bindAction(root, item, itemData);
        }
    }

    public class Style47Holder implements ItemHolder {
        Style47Cell leftCell;
        Style47Cell centerCell;
        Style47Cell rightCell;
    }

    public Style47Creator() {
        super(R.layout.item_form_style_47);
    }

    @Override
    protected Style47Holder createHolder(Context context, View convertView) {
        Style47Holder holder = new Style47Holder();
        holder.leftCell = new Style47Cell();
        holder.leftCell.bindViews(convertView.findViewById(R.id.left));
        holder.centerCell = new Style47Cell();
        holder.centerCell.bindViews(convertView.findViewById(R.id.center));
        holder.rightCell = new Style47Cell();
        holder.rightCell.bindViews(convertView.findViewById(R.id.right));
        item = null;
        return holder;
    }

    @Override
    protected void bindHolder(Style47Holder holder, FormItem item, IDrawablePullover drawablePullover, Context context) {
        if (holder == null)
            return;

        // Same FormItem as the last bind, so the views already show it.
        if (item == this.item)
            return;

        this.item = item;
        // Entries past the list size become null; with two entries, the right cell gets null and
        // is hidden.
        PortalItem_Style47 leftItem = this.item.items.size() > 0 ? (PortalItem_Style47) this.item.items.get(0) : null;
        PortalItem_Style47 centerItem = this.item.items.size() > 1 ? (PortalItem_Style47) this.item.items.get(1) : null;
        PortalItem_Style47 rightItem = this.item.items.size() > 2 ? (PortalItem_Style47) this.item.items.get(2) : null;
        holder.leftCell.bindStyle47(leftItem, drawablePullover);
        holder.centerCell.bindStyle47(centerItem, drawablePullover);
        holder.rightCell.bindStyle47(rightItem, drawablePullover);
    }
}
