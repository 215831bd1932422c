/*
 * Sums the horizontal room the group's children take after layout, from each child's laid-out
 * width and, where present, its margins.
 */
package com.tormelin.common.view;

import android.view.View;
import android.view.ViewGroup;

public class ViewSizeUtil {

    /** The summed widths of the group's children, with their horizontal margins. */
    public static int getChildrenWidth(ViewGroup group) {
        int width = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            width += child.getWidth();
            // A child 100 px wide with 8 px margins on each side adds 116; layout params without
            // margins add the width alone.
            if (child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                width += lp.leftMargin + lp.rightMargin;
            }
        }
        return width;
    }
}
