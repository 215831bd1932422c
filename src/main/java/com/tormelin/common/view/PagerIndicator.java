/*
 * Draws a centred row of dots, one per page, with the current one in the selected colour; the
 * owning pager view feeds it the count and index through setPages. Each dot is 6 dp wide with a
 * one-dot gap, so the content width is (2n − 1) dots plus padding.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A row of dots, one per page, with the current page's dot in the selected colour. */
public class PagerIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedColor = 0xffffffff;
    private int normalColor = 0x88ffffff;
    private int count;
    private int current;

    public PagerIndicator(Context context) {
        this(context, null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorColors(int selectedColor, int normalColor) {
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
        invalidate();
    }

    /**
     * Needs requestLayout as well as invalidate because the width depends on count; a count of 0
     * measures to padding only and draws nothing.
     */
    void setPages(int count, int current) {
        this.count = count;
        this.current = current;
        requestLayout();
        invalidate();
    }

    private float dotSize() {
        return 6 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float dot = dotSize();
        // Example: count 3 with 12 px dots gives 5 × 12 = 60 px; resolveSize lets an exact or
        // at-most spec override it.
        int width = (int) (count > 0 ? dot * (2 * count - 1) : 0) + getPaddingLeft() + getPaddingRight();
        int height = (int) dot + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float dot = dotSize();
        // Left edge of the first dot, centring the row in the actual width, which can differ from
        // the measured one; dot i is centred at start + dot/2 + 2·dot·i.
        float start = (getWidth() - dot * (2 * count - 1)) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? selectedColor : normalColor);
            canvas.drawCircle(start + dot / 2 + i * 2 * dot, cy, dot / 2, paint);
        }
    }
}
