/*
 * Measures, ellipsizes and draws a chapter name line with an optional rule on its bottom padding
 * edge; callers size the view with measureHeight, cut the name to the width with ellipsize, then
 * pass it to draw.
 */
package com.tormelin.bookread.text.textpanel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.tormelin.common.view.ViewPadding;

/** Draws the chapter name line above the text, with a rule under it. */
public class ChapterNameRenderer {

    public static int measureHeight(int measureSpec, Paint paint, ViewPadding padding) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // One text line plus vertical padding: ascent -20.5 and descent 5.2 give 25.7, rounded up
        // to 26, plus top and bottom padding.
        int wanted = (int) Math.ceil(fm.descent - fm.ascent) + padding.top + padding.bottom;
        int mode = View.MeasureSpec.getMode(measureSpec);
        int size = View.MeasureSpec.getSize(measureSpec);
        if (mode == View.MeasureSpec.EXACTLY) {
            return size;
        }
        // AT_MOST caps the wanted height at the given size; UNSPECIFIED returns it unchanged.
        return mode == View.MeasureSpec.AT_MOST ? Math.min(wanted, size) : wanted;
    }

    /** The name cut with an ellipsis to the width inside the padding. */
    public static String ellipsize(Paint paint, int width, ViewPadding padding, String name) {
        if (name == null) {
            return "";
        }
        // Padding wider than the view is clamped to zero width below.
        float avail = width - padding.left - padding.right;
        return TextUtils.ellipsize(name, new TextPaint(paint), Math.max(avail, 0), TextUtils.TruncateAt.END).toString();
    }

    public static void draw(Canvas canvas, Paint paint, int width, int height, ViewPadding padding, String name, Paint linePaint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so the baseline sits one ascent below the top padding.
        float baseline = padding.top - fm.ascent;
        canvas.drawText(name, padding.left, baseline, paint);
        if (linePaint != null) {
            float y = height - padding.bottom;
            canvas.drawLine(padding.left, y, width - padding.right, y, linePaint);
        }
    }
}
