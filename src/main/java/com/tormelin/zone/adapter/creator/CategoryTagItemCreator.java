/*
 * Shows up to four tag labels of a FormItem in one row, with a divider before every tag after the
 * first. createHolder finds the four tag views and three divider views and gives each tag a
 * layered background drawable. bindHolder sets each tag's text, click action and fill color from
 * the item's tagColor. Tags and dividers past the item count are set to GONE, so the row shrinks
 * to the tags that are present.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.os.SystemUtil;
import com.tormelin.zone.adapter.FormItem;
import com.tormelin.zone.adapter.ItemActionHelper;

import java.util.List;

public class CategoryTagItemCreator extends BaseItemCreator<CategoryTagItemCreator.CategoryTagHolder, FormItem> {
    private static final String TAG = "CategoryTagItemCreator";

    public CategoryTagItemCreator() {
        super(R.layout.item_form_category_tag);
    }


    public static class CategoryTagHolder implements ItemHolder {
        public TextView tags[];
        public View dividers[];
    }

    @Override
    protected CategoryTagHolder createHolder(Context context, View view) {
        CategoryTagHolder holder = new CategoryTagHolder();
        holder.tags = new TextView[4];
        holder.tags[0] = (TextView) view.findViewById(R.id.tag1);
        holder.tags[1] = (TextView) view.findViewById(R.id.tag2);
        holder.tags[2] = (TextView) view.findViewById(R.id.tag3);
        holder.tags[3] = (TextView) view.findViewById(R.id.tag4);

        holder.dividers = new View[5];
        holder.dividers[0] = view.findViewById(R.id.divider1);
        holder.dividers[1] = view.findViewById(R.id.divider2);
        holder.dividers[2] = view.findViewById(R.id.divider3);

        for (int i = 0; i < 4; i++) {
            // The drawable is loaded inside the loop, once per tag, and bindHolder later casts
            // this background to LayerDrawable to recolor it.
            Drawable drawable = context.getResources().getDrawable(R.drawable.bg_form_tag_selector);
            SystemUtil.applyDrawable(holder.tags[i], drawable);
        }

        return holder;
    }

    @Override
    protected void bindHolder(CategoryTagHolder holder, FormItem forms, IDrawablePullover pullover, Context context) {
        // instanceof is false for null, so this returns only when forms is null.
        if (!(forms instanceof FormItem)) {
            return;
        }

        int count = 0;
        List<ProtocolData.PortalItem_BaseStyle> items = forms.items;
        // A null items list counts as zero, which hides all four tags and all three dividers.
        count = items == null ? 0 : items.size();

        int i = 0;
        for (; i < 4; i++) {
            if (i < count) {
                ProtocolData.PortalItem_Style42 data = (ProtocolData.PortalItem_Style42) forms.items.get(i);
                ItemActionHelper.bindAction(holder.tags[i], forms, data);
                holder.tags[i].setText(data.tagName);
                // This fallback applies when tagColor is null or not a number that Integer.decode
                // accepts; decode throws before the assignment, so this value stays.
                int color = 0x88888888;
                try {
                    // For example, "#00AA00" decodes to 0x0000AA00, and the OR below turns it into
                    // 0xFF00AA00.
                    color = Integer.decode(data.tagColor);
                    color |= 0xFF000000; // 颜色不带透明度，补上不透明
                } catch (Throwable e) {

                }
                Drawable dr = ((LayerDrawable) holder.tags[i].getBackground()).findDrawableByLayerId(R.id.bg_tag);
                if (dr instanceof GradientDrawable) {
                    ((GradientDrawable) dr).setColor(color);
                }
            }

            holder.tags[i].setVisibility(i < count ? View.VISIBLE : View.GONE);

            if (i > 0) {
                // Divider i-1 sits before tag i and follows that tag's visibility; with two items,
                // divider 0 shows and dividers 1 and 2 are GONE.
                holder.dividers[i - 1].setVisibility((i < count) ? View.VISIBLE : View.GONE);
            }

        }
    }
}
