/*
 * Builds a plain spacer view for a list item, 7dp high with a layered background, and reuses a
 * passed view when its tag holds an ItemHolder. bindHeader shows the background's first_head_cover
 * layer only for a form whose level is Integer.MAX_VALUE. It skips the work when given the same
 * form as the last call.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.zone.adapter.FormItem;
import com.tormelin.zone.adapter.ItemData;

/**
 * 样式：间距
 */
public class DividerItemCreator extends BaseDividerCreator<ItemData> {
    public static final String NAME = "com.tormelin.zone.adapter.creator.f0";
    FormItem currentForm;

    public class DividerHolder implements ItemHolder {
        public View view;
    }

    @Override
    public View createView(Context context, IDrawablePullover pullover, ItemData data, View view, ViewGroup parent) {
        DividerHolder holder = null;
        // A new view is built when there is nothing to reuse or no form has been bound yet;
        // currentForm is then cleared so bindHeader is not skipped for the new view.
        if (currentForm == null || view == null || !(view.getTag() instanceof ItemHolder)) {
            view = new View(context);
            holder = new DividerHolder();
            holder.view = view;
            view.setBackgroundResource(R.drawable.portal_out_divider_bg);
            view.setMinimumHeight(AppUtil.dpToPxFrame(7.0f));

            view.setTag(holder);

            currentForm = null;
        } else {
            holder = (DividerHolder) view.getTag();
        }

        bindHeader(holder, data, pullover, context);
        return view;
    }

    protected void bindHeader(DividerHolder holder, ItemData itemData, IDrawablePullover pullover, Context context) {
        if (currentForm == itemData) {
            return;
        }

        currentForm = (FormItem) itemData;

        LayerDrawable layerDrawable = (LayerDrawable) holder.view.getBackground();
        Drawable drawable = layerDrawable.findDrawableByLayerId(R.id.first_head_cover);
        // Alpha 0xFF shows the cover layer fully and 0 hides it, so any level other than
        // Integer.MAX_VALUE hides it.
        drawable.setAlpha(currentForm.level == Integer.MAX_VALUE ? 0xFF : 0);
    }
}
