package com.changu.android.compat;

import android.app.Activity;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.util.List;

/**
 * Stand-in for the in-house notch helpers (not served by any registry), read from the platform's
 * display cutout of the activity's window.
 */
public final class NotchCompat {

    private NotchCompat() {
    }

    private static DisplayCutout cutout(Activity activity) {
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }

    /** Whether the screen has a notch or a punch hole. */
    public static boolean hasNotch(Activity activity) {
        DisplayCutout cutout = cutout(activity);
        return cutout != null && !cutout.getBoundingRects().isEmpty();
    }

    /**
     * Writes the notch size in pixels into size: [0] its length along the screen edge, [1] its
     * depth into the screen. Both stay 0 without a notch.
     */
    public static void getNotchSize(Activity activity, int[] size) {
        size[0] = 0;
        size[1] = 0;
        DisplayCutout cutout = cutout(activity);
        if (cutout == null) {
            return;
        }
        size[1] = Math.max(Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom()),
                Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()));
        List<Rect> rects = cutout.getBoundingRects();
        for (Rect rect : rects) {
            size[0] = Math.max(size[0], Math.max(rect.width(), rect.height()));
        }
    }
}
