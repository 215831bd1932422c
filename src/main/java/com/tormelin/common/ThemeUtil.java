package com.tormelin.common;

import android.view.View;

/** Day (0) and night (1) looks of a view tree; see {@link NightModeHelper}. */
public class ThemeUtil {
    public static void applyTheme(View view, int mode) { NightModeHelper.setNightMode(view, mode == 0 ? 1 : 0); }
}
