package com.tormelin.bookread.text.textpanel;

import android.graphics.Bitmap;
import android.graphics.Color;

/** Bitmap chores of the page drawing. */
public class BitmapHelper {
    /** Makes a live bitmap fully transparent for redrawing. */
    public static void clear(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.eraseColor(Color.TRANSPARENT);
        }
    }
}
