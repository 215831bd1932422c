package com.tormelin.common;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.tormelin.bookread.text.textpanel.ReaderMargins;

/**
 * Decoration rectangles of the reader page: the cut-out insets that the content keeps clear of, the
 * reading margins (padding) and the navigation bar. Each Rect holds one size per edge.
 */
public class DrawDecorationHelper {
    private static final int PADDING_LINE_COLOR = 0x33000000;

    /** Space kept clear of the screen cut-out on each edge. */
    public static Rect getContentMargin() {
        int[] insets = ReaderMargins.getInsets();
        return new Rect(insets[0], insets[1], insets[2], insets[3]);
    }

    /** The cut-out space of the top and bottom edges only. */
    public static Rect getCompactMargin() {
        int[] insets = ReaderMargins.getInsets();
        return new Rect(0, insets[1], 0, insets[3]);
    }

    public static Rect getContentRect() { return getContentMargin(); }

    public static Rect getDecorationBounds() { return getContentMargin(); }

    /** Offset of a drawing that starts after an edge inset; never negative. */
    public static int computeOffset(int inset) {
        return Math.max(0, inset);
    }

    /** The reading margins around the text. */
    public static Rect getPaddingRect() {
        return new Rect(ReaderMargins.leftMargin, ReaderMargins.topMargin, ReaderMargins.rightMargin,
                ReaderMargins.bottomMargin);
    }

    /** Outlines the text area inside the reading margins of a width x height page. */
    public static void drawPadding(Canvas canvas, int width, int height) {
        Rect pad = getPaddingRect();
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(PADDING_LINE_COLOR);
        canvas.drawRect(pad.left, pad.top, width - pad.right, height - pad.bottom, paint);
    }

    /** The navigation bar's height as the bottom inset. */
    public static Rect getNavigationBarInsets() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return new Rect(0, 0, 0, id > 0 ? res.getDimensionPixelSize(id) : 0);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** The shop line of a chapter end is left out in landscape, where the page has no room for it. */
    public static boolean isShopHidden() {
        return Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
