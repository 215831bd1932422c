/*
 * Renders the style-67 divider row, sizing and painting one divider view from the lineType of the
 * first entry in the FormItem.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.view.View;

import com.tormelin.R;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style67;
import com.tormelin.zone.adapter.FormItem;

/**
 * 分隔线2 创建器
 */
public class DividerCreator2 extends BaseItemCreator<DividerCreator2.DividerHolder, FormItem> {

    public static class DividerHolder implements ItemHolder {
        public View divider;
    }

    public DividerCreator2() {
        super(R.layout.style67_item_layout);
    }

    @Override
    protected DividerHolder createHolder(Context context, View convertView) {
        DividerHolder holder = new DividerHolder();
        holder.divider = convertView.findViewById(R.id.divider);
        return holder;
    }

    @Override
    protected void bindHolder(DividerHolder holder, FormItem item, IDrawablePullover drawablePullover, Context context) {
        // Any failure while reading or casting entry 0, such as an empty list or a different entry
        // type, is logged and leaves itemStyle null. That ends the bind without touching the view.
        PortalItem_Style67 itemStyle = null;
        try {
            if (item instanceof FormItem) {
                itemStyle = (PortalItem_Style67) item.items.get(0);
            }
        } catch (Throwable ex) {
            LogUtil.error(ex);
        }

        if (itemStyle == null) {
            return;
        }

        // lineType 1 gives a 1 px line with the repeating row drawable; any other value gives a 7
        // dp block with the portal divider background.
        holder.divider.getLayoutParams().height = itemStyle.lineType == 1 ? 1 : AppUtil.dpToPxFrame(7f);
        holder.divider.setBackgroundResource(itemStyle.lineType == 1 ? R.drawable.line_row_new_style_repeat : R.drawable.portal_out_divider_bg);
    }
}
