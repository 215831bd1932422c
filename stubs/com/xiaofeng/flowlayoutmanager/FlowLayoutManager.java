package com.xiaofeng.flowlayoutmanager;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the flow layout manager (not served by any registry; obfuscated names as called):
 * lays items out left to right and wraps to a new row when the next one does not fit, each row
 * aligned as set. Rows are as tall as their tallest item; it does not scroll.
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {

    private final int maxLines;
    private a_2 alignment = a_2.LEFT;

    /** Lays out every item. */
    public FlowLayoutManager() {
        this(Integer.MAX_VALUE);
    }

    /** Lays out the items of the first maxLines rows only. */
    public FlowLayoutManager(int maxLines) {
        this.maxLines = maxLines;
    }

    /** Sets how each row is aligned and returns this manager. */
    public FlowLayoutManager N(a_2 alignment) {
        this.alignment = alignment;
        requestLayout();
        return this;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int left = getPaddingLeft();
        int available = getWidth() - left - getPaddingRight();
        int top = getPaddingTop();
        int lines = 0;
        List<View> row = new ArrayList<>();
        int rowWidth = 0;
        int rowHeight = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            measureChildWithMargins(view, 0, 0);
            int width = getDecoratedMeasuredWidth(view) + margins(view, true);
            if (!row.isEmpty() && rowWidth + width > available) {
                layoutRow(row, left, available - rowWidth, top);
                top += rowHeight;
                row.clear();
                rowWidth = 0;
                rowHeight = 0;
            }
            if (row.isEmpty()) {
                lines++;
                if (lines > maxLines) {
                    recycler.recycleView(view);
                    break;
                }
            }
            addView(view);
            row.add(view);
            rowWidth += width;
            rowHeight = Math.max(rowHeight, getDecoratedMeasuredHeight(view) + margins(view, false));
        }
        layoutRow(row, left, available - rowWidth, top);
    }

    private void layoutRow(List<View> row, int left, int free, int top) {
        int x = left + (alignment == a_2.CENTER ? Math.max(free, 0) / 2 : 0);
        for (View view : row) {
            int width = getDecoratedMeasuredWidth(view) + margins(view, true);
            int height = getDecoratedMeasuredHeight(view) + margins(view, false);
            layoutDecoratedWithMargins(view, x, top, x + width, top + height);
            x += width;
        }
    }

    private static int margins(View view, boolean horizontal) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return horizontal ? lp.leftMargin + lp.rightMargin : lp.topMargin + lp.bottomMargin;
    }
}
