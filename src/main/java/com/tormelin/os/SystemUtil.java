package com.tormelin.os;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;

/** View and window settings that differ between system versions. */
public class SystemUtil {
    /** Window settings every screen starts with: hardware-accelerated drawing. */
    public static void setup(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    /** Makes a view that is drawn into bitmaps rather than a window draw in software. */
    public static void prepareView(View view) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void setBackgroundCompat(View view, Drawable drawable) { setBackground(view, drawable); }

    public static void applyDrawable(View view, Drawable drawable) { setBackground(view, drawable); }
}
