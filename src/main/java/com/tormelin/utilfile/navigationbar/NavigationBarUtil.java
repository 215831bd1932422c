package com.tormelin.utilfile.navigationbar;

import android.view.View;
import android.view.Window;

/** Immersive mode: the navigation bar hides and comes back on a swipe. */
public class NavigationBarUtil {
    public static void apply(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
