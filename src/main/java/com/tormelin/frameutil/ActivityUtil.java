package com.tormelin.frameutil;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tormelin.common.SmartBarUtils;

/** Window set-up and exit steps shared by the screens. */
public class ActivityUtil {
    /** Lets the screen draw under a translucent status bar. */
    public static void initWindow(Activity activity) {
        SmartBarUtils.setTranslucentStatus(activity, true);
    }

    /** Adds the window flags. */
    public static void updateWindow(Activity activity, int flags) {
        activity.getWindow().addFlags(flags);
    }

    /** True when the system is at least the given API level (the activity's animations need it). */
    public static boolean matches(Activity activity, int minSdk) {
        return Build.VERSION.SDK_INT >= minSdk;
    }

    /** Closes the soft keyboard before the screen goes. */
    public static void prepareExit(Activity activity) {
        View focus = activity.getCurrentFocus();
        View target = focus != null ? focus : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }
}
