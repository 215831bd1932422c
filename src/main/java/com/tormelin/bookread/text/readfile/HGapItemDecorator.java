/*
 * Spaces the items of a horizontal RecyclerView row. Every item except the first gets `gap` on its
 * left, and the first and last items get either fixed offsets or gap-based insets that depend on
 * two flags. `fitItemsToWidth` derives `gap` from the width left over after the current children,
 * clamps it to the min/max range, reattaches the decorator and remeasures the list when the gap
 * changed.
 */
package com.tormelin.bookread.text.readfile;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.math.MathUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.common.view.ViewSizeUtil;
import com.tormelin.mainutil.tutil.AppUtil;

public class HGapItemDecorator extends RecyclerView.ItemDecoration {
    /**
     * Zero until `setGap` or `fitItemsToWidth` assigns it.
     */
    private int gap;
    private boolean includeLeadingGap = false;
    private boolean includeTrailingGap = false;
    /**
     * When positive, these fixed insets for the first and last items take precedence over the
     * leading and trailing flags.
     */
    private int leftOffset =0,rightOffset=0;
    private int minWidth, maxWidth;

    public HGapItemDecorator() {
        // By default the gap may range from 16dp to 48dp.
        this(AppUtil.dpToPxFrame(16), AppUtil.dpToPxFrame(16) * 3);
    }

    public HGapItemDecorator(int minWidth,int maxWidth) {
        this(minWidth,maxWidth,0,0);
    }

    public HGapItemDecorator(int minWidth, int maxWidth,int leftOffset,int rightOffset) {
        this.minWidth = minWidth;
        this.maxWidth = maxWidth;
        this.leftOffset = leftOffset;
        this.rightOffset = rightOffset;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    public void setIncludeLeadingGap(boolean includeLeadingGap) {
        this.includeLeadingGap = includeLeadingGap;
    }

    public void setIncludeTrailingGap(boolean includeTrailingGap) {
        this.includeTrailingGap = includeTrailingGap;
    }

    public static boolean fitItemsToWidth(RecyclerView view, HGapItemDecorator spaceInScreen, int widthInScreen) {
        int oldGap = spaceInScreen.gap;
        view.removeItemDecoration(spaceInScreen);

        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) params;
            widthInScreen = widthInScreen - layoutParams.leftMargin - layoutParams.rightMargin;
        }

        // If the content already fills the width, or there is at most one child, the gap falls
        // back to `minWidth`.
        int newGap = spaceInScreen.minWidth;
        int contentPadding = ViewSizeUtil.getChildrenWidth(view);
        int itemCount = view.getChildCount();

        if (widthInScreen > contentPadding && itemCount > 1) {
            // The free width is split evenly across the spaces between children. For example, with
            // a width of 960, children totalling 600, no offsets and 4 children, the gap is (960 −
            // 600) / 3 = 120, which is then clamped to the min/max range.
            newGap = MathUtils.clamp((widthInScreen - contentPadding - spaceInScreen.leftOffset - spaceInScreen.rightOffset) / (itemCount - 1), spaceInScreen.minWidth, spaceInScreen.maxWidth);
        }

        spaceInScreen.setGap(newGap);
        view.addItemDecoration(spaceInScreen);

        // Remeasuring uses an exact width and an unspecified height, and happens only when the gap
        // actually changed; the return value tells the caller the same thing.
        boolean changed = oldGap != newGap;
        if (changed) {
            // 重新测量使新的设置生效
            view.measure(View.MeasureSpec.makeMeasureSpec(widthInScreen, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }
        return changed;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        boolean isLeading = position == 0;
        if (leftOffset>0)
            outRect.left = isLeading ? leftOffset : gap;
        else
            outRect.left = isLeading && !includeLeadingGap ? 0 : gap;
        // Only the last adapter item gets a right inset, so the space between items comes entirely
        // from each following item's left inset.
        boolean isTrailing = position == (parent.getAdapter().getItemCount() - 1);
        if (isTrailing) {
            outRect.right = 0;
            if (rightOffset>0)
                outRect.right = rightOffset;
            else if (includeTrailingGap)
                outRect.right = gap;
        }
    }
}
