package com.tormelin.common;

import android.view.View;

/** Day and night looks of a view tree; see {@link NightModeHelper}. */
public class ThemeUtils {
    public static void applyTheme(View view, boolean day) { NightModeHelper.setNightMode(view, day ? 1 : 0); }
}
