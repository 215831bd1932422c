package com.changu.android.compat;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Stand-in for the in-house compat helpers (not served by any registry): view calls that differ
 * between platform versions.
 */
public final class CompatUtil {

    private CompatUtil() {
    }

    /** Sets the view's background drawable. */
    public static void d(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
