/*
 * Places children in rows, wrapping whenever the next child plus spacing would pass the width
 * inside the padding. onMeasure and onLayout apply the same wrapping rule, so the measured height
 * matches where children are actually placed. Both stop at maxLine; onLayout gives the remaining
 * children a zero-size box, so they take no space on screen.
 */
package com.tormelin.zone.adapter.creator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps them into new lines, with the given spacing
 * between them; an optional maximum number of lines hides the children beyond it.
 */
public class FlowLayout extends ViewGroup {
    private int horizontalSpacing;
    private int verticalSpacing;
    private int maxLine = Integer.MAX_VALUE;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHorizontalSpacing(int spacing) {
        horizontalSpacing = spacing;
        requestLayout();
    }

    public void setVerticalSpacing(int spacing) {
        verticalSpacing = spacing;
        requestLayout();
    }

    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an UNSPECIFIED width nothing wraps, so all children go on one line.
        int available = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0, lineHeight = 0, lines = 1, usedWidth = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (lineWidth > 0 && lineWidth + horizontalSpacing + w > available) {
                // At maxLine the loop stops, so later children are neither measured nor counted in
                // the height.
                if (lines >= maxLine) {
                    break;
                }
                height += lineHeight + verticalSpacing;
                lines++;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += (lineWidth > 0 ? horizontalSpacing : 0) + w;
            lineHeight = Math.max(lineHeight, h);
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        // The last line's height is only added here, after the loop.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize caps the wanted width and height at the spec size under AT_MOST.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : usedWidth + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right bound is in local coordinates: width minus right padding. Since x starts at
        // the left padding, x + w tests the same inner width as onMeasure.
        int available = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0, lines = 1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // x past the left padding means the line already holds a child, matching lineWidth > 0
            // in onMeasure.
            if (x > getPaddingLeft() && x + w > available) {
                if (lines >= maxLine) {
                    // Children beyond maxLine get an empty box at the origin.
                    for (int j = i; j < getChildCount(); j++) {
                        getChildAt(j).layout(0, 0, 0, 0);
                    }
                    return;
                }
                x = getPaddingLeft();
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
                lines++;
            }
            child.layout(x, y, x + w, y + h);
            // x already includes the spacing here, so the next test x + w equals line width +
            // spacing + width, as in onMeasure.
            x += w + horizontalSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
