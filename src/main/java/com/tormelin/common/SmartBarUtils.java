package com.tormelin.common;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/** Status bar and navigation bar handling, including the smart bar of Meizu phones. */
public class SmartBarUtils {
    private static boolean translucentApplied;

    /** True on devices whose Build declares hasSmartBar() and answers true. */
    public static boolean hasSmartBar() {
        try {
            return (Boolean) Build.class.getMethod("hasSmartBar").invoke(null);
        } catch (Exception e) {
            return false;
        }
    }

    /** Hides the action bar, which the smart bar would otherwise show. */
    public static void hideActionBarByActivity(Activity activity) {
        ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.hide();
        }
    }

    public static boolean isTranparentSupport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** True once a window has been given a translucent status bar. */
    public static boolean isTranslucentApply() {
        return translucentApplied;
    }

    /** Lets the content draw under the status bar (on) or not (off). */
    public static void setTranslucentStatus(Activity activity, boolean on) {
        if (!isTranparentSupport()) {
            return;
        }
        if (on) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        translucentApplied = on;
    }

    /** Top padding that keeps a title bar below a translucent status bar; 0 when the status bar is opaque. */
    public static int getNavigationBarPaddingTop(Context context) {
        return translucentApplied ? StatusBarUtil.getStatusBarHeight(context) : 0;
    }

    /** Height of the system navigation bar, 0 when the device has none. */
    public static int getSystemNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int show = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (show > 0 && !res.getBoolean(show)) {
            return 0;
        }
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getNavigationBarHeight(Context context) {
        return getNavigationBarPaddingTop(context) + context.getResources().getDimensionPixelSize(com.tormelin.R.dimen.syt_top_bar_height);
    }

    /** Hides the navigation bar until the user swipes it back. */
    public static void hideBottomUIMenu(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** Dark status bar icons, for a light status bar background. */
    public static void setStatusBarDarkMode(Activity activity) {
        setLightStatusBar(activity, true);
    }

    /** Light status bar icons, for a dark status bar background. */
    public static void setStatusBarLightMode(Activity activity) {
        setLightStatusBar(activity, false);
    }

    private static void setLightStatusBar(Activity activity, boolean darkIcons) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(darkIcons ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
