/*
 * Binds the style-44 link row: one TextView shows the tagName of the first entry, styled as a
 * button or as a plain link, with its click action wired through ItemActionHelper.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style44;
import com.tormelin.zone.adapter.FormItem;
import com.tormelin.zone.adapter.ItemActionHelper;
import com.tormelin.zone.ndaction.NdActionBase;

import java.util.List;

/**
 * 链接项(样式44)创建器
 */
public class LinkUrlCreator extends BaseItemCreator<LinkUrlCreator.LinkUrlHolder, FormItem> {

    private static final String TAG = "LinkUrlItemCreator";

    public static class LinkUrlHolder implements ItemHolder {
        public TextView message;
    }

    public LinkUrlCreator() {
        super(R.layout.item_form_link_url);
    }

    @Override
    protected LinkUrlHolder createHolder(Context context, View convertView) {
        LinkUrlHolder holder = new LinkUrlHolder();
        holder.message = (TextView) convertView.findViewById(R.id.message);
        return holder;
    }

    @Override
    protected void bindHolder(LinkUrlHolder holder, FormItem item, IDrawablePullover drawablePullover, Context context) {
        // A null item fails the instanceof test and ends the bind with the view unchanged, as does
        // a null or empty items list.
        PortalItem_Style44 itemData = null;
        if (item instanceof FormItem) {
            List<PortalItem_Style44> itemDatas = item.items;
            if (itemDatas == null || itemDatas.size() <= 0) {
                return;
            }
            itemData = (PortalItem_Style44) item.items.get(0);
            if (itemData != null) {
                // The action name derived from tagLink is stored as a view tag under
                // style_click_track_position, but only when it is non-empty.
                String trackerName = NdActionBase.getActionName(itemData.tagLink);

                if (!TextUtils.isEmpty(trackerName)) {
                    holder.message.setTag(R.id.style_click_track_position, trackerName);
                }
            }
        } else
            return;
        holder.message.setText(itemData.tagName);
        // tagStyle 1 shows white text on the comment button background. Any other value uses the
        // blue selector colour and clears the background, so a recycled view does not keep the
        // button look.
        if (itemData.tagStyle == 1) {
            holder.message.setTextColor(Color.WHITE);
            holder.message.setBackgroundResource(R.drawable.btn_comment);
        } else {
            holder.message.setTextColor(ResourceUtil.getColor(R.color.uniform_color_blue_selector));
            holder.message.setBackgroundResource(0);
        }
        ItemActionHelper.bindAction(holder.message, item, itemData);
    }
}
