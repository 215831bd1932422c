/*
 * Builds every tab cell in code, with no layout inflation: a frame holding a centred
 * icon-and-label column and a small oval dot. Callers hand in the tab list, then change the
 * selection or the dots by tab id. Each change writes a field on the matching TabItem and redraws
 * every row with notifyDataSetChanged, and binding reads those fields back. Clicks go to the
 * single listener set with setItemClickListener.
 */
package com.tormelin.home;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab bar of the home screen: icon and label per tab, the selected tab highlighted, and a red
 * dot (or a tip dot) on tabs with news. Each item view carries its TabItem as the
 * R.id.style_click_wrap_data tag.
 */
public class ChangduTabAdapter extends RecyclerView.Adapter<ChangduTabAdapter.TabHolder> {

    public static class TabItem {
        public int id;
        public String label;
        public String iconName;
        public boolean showRedPoint;
        public boolean showTipPoint;
    }

    static class TabHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;
        final View dot;

        TabHolder(View itemView, ImageView icon, TextView label, View dot) {
            super(itemView);
            this.icon = icon;
            this.label = label;
            this.dot = dot;
        }
    }

    private final Context context;
    /**
     * The caller's list is held by reference, not copied, so setRedPoint and setTipPoint write
     * into the caller's own TabItem objects.
     */
    private List<TabItem> items = new ArrayList<>();
    private View.OnClickListener itemClickListener;
    /**
     * Starts at 0, so a tab whose id is 0 shows as selected until select is called.
     */
    private int selectedId;

    public ChangduTabAdapter(Context context) {
        this.context = context;
    }

    public void setDataArray(List<TabItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Selection goes by tab id, not position; an id that matches no tab leaves every tab
     * unselected.
     */
    public void select(int tabId) {
        selectedId = tabId;
        notifyDataSetChanged();
    }

    /**
     * With no tab of that id, nothing changes and nothing is redrawn; with duplicate ids only the
     * first match changes.
     */
    public void setRedPoint(int tabId, boolean show) {
        TabItem item = find(tabId);
        if (item != null) {
            item.showRedPoint = show;
            notifyDataSetChanged();
        }
    }

    public void setTipPoint(int tabId, boolean show) {
        TabItem item = find(tabId);
        if (item != null) {
            item.showTipPoint = show;
            notifyDataSetChanged();
        }
    }

    private TabItem find(int tabId) {
        for (TabItem item : items) {
            if (item.id == tabId) {
                return item;
            }
        }
        return null;
    }

    @Override
    public TabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Sizes below are dp values times the density, truncated by the int cast; at density 2.75
        // the 24dp icon is 66px and the 8dp dot 22px.
        float density = context.getResources().getDisplayMetrics().density;
        FrameLayout cell = new FrameLayout(context);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(context);
        TextView label = new TextView(context);
        label.setTextSize(11);
        label.setGravity(Gravity.CENTER);
        column.addView(icon, new LinearLayout.LayoutParams((int) (24 * density), (int) (24 * density)));
        column.addView(label);
        cell.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View dot = new View(context);
        GradientDrawable red = new GradientDrawable();
        red.setShape(GradientDrawable.OVAL);
        red.setColor(0xFFFF3B30);
        dot.setBackground(red);
        FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams((int) (8 * density), (int) (8 * density), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Centre-horizontal gravity places the dot on the centre line, and the 14dp left margin
        // moves it right, beside the right edge of the 24dp icon.
        dotParams.leftMargin = (int) (14 * density);
        dotParams.topMargin = (int) (4 * density);
        cell.addView(dot, dotParams);
        // The listener field is read at click time, so a listener set after the cells were created
        // still gets clicks; v is the whole cell.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(v);
                }
            }
        });
        return new TabHolder(cell, icon, label, dot);
    }

    @Override
    public void onBindViewHolder(TabHolder holder, int position) {
        TabItem item = items.get(position);
        // Set on every bind because holders are reused for other positions, so the view passed to
        // onClick always carries the tab it currently shows.
        holder.itemView.setTag(R.id.style_click_wrap_data, item);
        // Because select rebinds every row, only tabs whose id equals selectedId carry the
        // selected state.
        holder.itemView.setSelected(item.id == selectedId);
        holder.icon.setImageDrawable(SkinManager.getInstance().getDrawable(item.iconName));
        holder.label.setText(item.label);
        // A null or empty label is removed from the layout, leaving only the icon in the centred
        // column.
        holder.label.setVisibility(TextUtils.isEmpty(item.label) ? View.GONE : View.VISIBLE);
        // Both flags drive the one red dot, so a tip point looks the same as a red point.
        holder.dot.setVisibility(item.showRedPoint || item.showTipPoint ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
