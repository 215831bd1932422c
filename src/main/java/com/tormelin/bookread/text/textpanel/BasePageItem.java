package com.tormelin.bookread.text.textpanel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.tormelin.common.view.ViewPadding;

/** Draws the parts of the reader's status line: time, percent, battery and chapter mark. */
public class BasePageItem {

    /** One text line high, or the battery height if taller, plus the padding. */
    public static int measureHeight(int measureSpec, Paint paint, ViewPadding padding, float batteryHeight) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        int wanted = (int) Math.ceil(Math.max(fm.descent - fm.ascent, batteryHeight)) + padding.top + padding.bottom;
        int mode = View.MeasureSpec.getMode(measureSpec);
        int size = View.MeasureSpec.getSize(measureSpec);
        if (mode == View.MeasureSpec.EXACTLY) {
            return size;
        }
        return mode == View.MeasureSpec.AT_MOST ? Math.min(wanted, size) : wanted;
    }

    private static float baseline(Paint paint, int height) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (height - fm.ascent - fm.descent) / 2f;
    }

    /** The time at the left, offsetX further right. */
    public static void drawTime(Canvas canvas, Paint paint, int height, ViewPadding padding, String time, int offsetX) {
        if (time != null) {
            canvas.drawText(time, padding.left + offsetX, baseline(paint, height), paint);
        }
    }

    /** The reading percent in the middle. */
    public static void drawPercent(Canvas canvas, Paint paint, int width, int height, ViewPadding padding, String percent, int offsetX) {
        if (percent != null) {
            float x = (width - paint.measureText(percent)) / 2f + offsetX;
            canvas.drawText(percent, x, baseline(paint, height), paint);
        }
    }

    /** A battery outline at the right, filled by level (0 to 1). */
    public static void drawBattery(Canvas canvas, Paint paint, int width, int height, ViewPadding padding,
                                   float batteryWidth, float batteryHeight, float level, int offsetX) {
        float right = width - padding.right - offsetX;
        float top = (height - batteryHeight) / 2f;
        float capWidth = batteryWidth / 12f;
        RectF body = new RectF(right - batteryWidth, top, right - capWidth, top + batteryHeight);
        Paint.Style style = paint.getStyle();
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(body, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(right - capWidth, top + batteryHeight / 3f, right, top + batteryHeight * 2f / 3f, paint);
        float inset = Math.max(1f, batteryHeight / 8f);
        float fill = (body.width() - inset * 2) * Math.max(0f, Math.min(1f, level));
        canvas.drawRect(body.left + inset, body.top + inset, body.left + inset + fill, body.bottom - inset, paint);
        paint.setStyle(style);
    }

    /** A small dot left of the battery on marked chapters. */
    public static void drawChapterMark(Canvas canvas, Paint paint, int width, int height, float battery,
                                       int offsetX, boolean marked) {
        if (marked) {
            float radius = height / 8f;
            canvas.drawCircle(width / 2f + offsetX, height - radius * 2, radius, paint);
        }
    }
}
