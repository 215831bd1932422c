/*
 * Builds each tab title in code as a centered 16sp TextView that wraps its text and fills the
 * strip's height. Callers select by position, which is turned into the tab item; bindData then
 * uses the selection for the typeface and, unless dark mode is on, for the color.
 */
package com.tormelin.zone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.zone.StoreTab;

import java.util.List;

/**
 * The strip of store tab titles. The selected title is bold; in dark mode (over the page head) the
 * titles are white.
 */
public class BookStoreTabItemAdapter extends AbsRecycleViewAdapter<StoreTab, BookStoreTabItemAdapter.TabHolder> {
    private boolean darkMode;

    public BookStoreTabItemAdapter(Context context) {
        super(context);
    }

    /**
     * No notify here, so titles take the new colors only when rows are bound again, for example
     * after setSelectPosition or setDataArray.
     */
    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
    }

    public List<StoreTab> getItems() {
        return getData();
    }

    public void setSelectPosition(int position) {
        // A position out of range, such as -1 or getItemCount(), clears the selection instead of
        // throwing.
        setSelectItem(position >= 0 && position < getItemCount() ? getItem(position) : null);
    }

    @NonNull
    @Override
    public TabHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new TabHolder(view);
    }

    class TabHolder extends AbsRecycleViewHolder<StoreTab> {
        TabHolder(TextView view) {
            super(view);
        }

        @Override
        public void bindData(StoreTab tab, int position) {
            TextView view = (TextView) itemView;
            boolean selected = isSelected(tab);
            view.setText(tab == null ? "" : tab.title);
            view.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // In dark mode every title is white, selected or not, so only the bold typeface marks
            // the selection.
            view.setTextColor(darkMode ? Color.WHITE
                    : view.getResources().getColor(selected ? R.color.uniform_text_1 : R.color.uniform_text_21));
        }
    }
}
