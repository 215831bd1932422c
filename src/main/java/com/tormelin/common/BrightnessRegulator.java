package com.tormelin.common;

import android.app.Activity;
import android.view.WindowManager;

/** Screen brightness of a window. */
public class BrightnessRegulator {
    /** Gives the window's brightness back to the system setting. */
    public static void resumeBrightness(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        activity.getWindow().setAttributes(lp);
    }
}
