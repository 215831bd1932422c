/*
 * Displays the style-66 tag list as coloured chips in a flow layout. createHolder gives each
 * holder its own TagAdapter with 9 dp spacing and the shared click listener. bindHolder hands the
 * list from entry 0 of the FormItem to that adapter, which builds one TextView per tag. Tapping a
 * chip reports a click statistic and, when the tag has a link, runs that link as an in-app action.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.ClickStatistics;
import com.tormelin.R;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style66;
import com.tormelin.netprotocol.ProtocolData.Style66Item;
import com.tormelin.zone.adapter.FormItem;
import com.tormelin.zone.adapter.creator.widget.BaseTagAdapter;
import com.tormelin.zone.adapter.creator.widget.FlowLayout;
import com.tormelin.zone.adapter.creator.widget.TagFlowLayout;

// 标签分类（样式66）
public class TagFlowItemCreator extends BaseItemCreator<TagFlowItemCreator.TagHolder, FormItem> {

    public static class TagHolder implements ItemHolder {
        public TagFlowLayout tagLayout;
        public TagAdapter adapter;
    }

    public TagFlowItemCreator() {
        super(R.layout.style66_item_layout);
    }

    @Override
    protected TagHolder createHolder(Context context, View convertView) {
        TagHolder holder = new TagHolder();
        holder.tagLayout = (TagFlowLayout) convertView.findViewById(R.id.tags);
        holder.tagLayout.setHorizontalSpacing(AppUtil.dpToPxFrame(9f));
        holder.tagLayout.setVerticalSpacing(AppUtil.dpToPxFrame(9f));
        TagAdapter mTagAdapter = new TagAdapter();
        holder.tagLayout.setAdapter(mTagAdapter);
        holder.adapter = mTagAdapter;

        holder.tagLayout.setOnTagClickListener(tagClickListener);
        return holder;
    }

    @Override
    protected void bindHolder(TagHolder holder, FormItem item, IDrawablePullover drawablePullover, Context context) {
        // Errors reading or casting entry 0 are logged and end the bind, leaving the previous tags
        // in the adapter.
        PortalItem_Style66 itemStyle = null;
        try {
            if (item instanceof FormItem) {
                itemStyle = (PortalItem_Style66) item.items.get(0);
            }
        } catch (Throwable ex) {
            LogUtil.error(ex);
        }

        if (itemStyle == null) {
            return;
        }
        holder.adapter.setItems(itemStyle.list);
    }

    /**
     * Every click is reported first, handled or not. The listener returns true only when the tag
     * has a non-empty link and the view's context is a BaseActivity that executed it.
     */
    public TagFlowLayout.OnTagClickListener tagClickListener = new TagFlowLayout.OnTagClickListener<Style66Item>() {
        @Override
        public boolean onTagClick(View view, int position, Style66Item item, FlowLayout flowLayout) {
            ClickStatistics.report(view.getContext(), "", "书籍详情-有声公告");
            if (item != null && !StringUtil.isEmpty(item.tagLink)) {
                final Context context = view.getContext();

                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).executeNdAction(item.tagLink);
                    return true;
                }
            }

            return false;
        }
    };

    private static class TagAdapter extends BaseTagAdapter<Style66Item> {

        public TagAdapter() {
        }

        @Override
        public View getView(FlowLayout parent, int position, Style66Item item) {
            TextView textView = new TextView(parent.getContext());
            textView.setText(item.tagName);

            textView.setBackgroundResource(R.drawable.bg_form_item_66_tag_selector);
            // The selector background is a LayerDrawable; only its bg_tag layer is recoloured, and
            // only if that layer is a GradientDrawable.
            LayerDrawable selector = (LayerDrawable) textView.getBackground();
            Drawable tagDrawable = selector.findDrawableByLayerId(R.id.bg_tag);
            if( tagDrawable instanceof GradientDrawable ){
                GradientDrawable gd = (GradientDrawable) tagDrawable;
                int color = 0xFF0000FF;
                try {
                    // Integer.decode accepts decimal, 0x and # hex forms, so #336699 yields
                    // 0x336699. A null or unparsable value keeps the default.
                    color = Integer.decode(item.tagColor);
                }catch( Throwable ex ){
                }

                // OR-ing in 0xFF000000 makes the fill opaque whatever alpha the decoded value
                // carried: 0x336699 becomes 0xFF336699.
                gd.setColor( 0xFF000000|color );
            }

            int color = 0xFFFFFFFF;
            try {
                // Text colour comes from Color.parseColor, with white as the fallback. It is
                // forced opaque the same way, so #80FFFFFF still paints as 0xFFFFFFFF.
                color = Color.parseColor(item.tagTextColor);
            }catch( Throwable ex ){
            }

            textView.setTextColor(0xFF000000|color);
            // Text size 11 in scaled pixels, with 11 dp horizontal and 5 dp vertical padding.
            textView.setTextSize(11);
            textView.setPadding(AppUtil.dpToPxFrame(11f),AppUtil.dpToPxFrame(5f),AppUtil.dpToPxFrame(11f),AppUtil.dpToPxFrame(5f));
            return textView;
        }
    }
}
