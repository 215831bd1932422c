package com.tormelin.mainutil.tutil;

import android.content.Context;

import com.tormelin.changdulib.constant.AppConstants;
import com.tormelin.util.DensityUtil;

/** Dip conversion and the daily sign-in push switch kept on the device. */
public class ScreenUtil {
    private static final String PREFS = "screen_util";
    private static final String KEY_SIGN_PUSH = "sign_push_enabled";

    public static int dpToPx(float dp) { return DensityUtil.dipToPx(dp); }

    /** Whether the daily sign-in reminder is on; on until the user turns it off. */
    public static boolean isSignPushEnabled() {
        return AppConstants.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_SIGN_PUSH, true);
    }

    public static void setSignPushEnabled(boolean enabled) {
        AppConstants.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_SIGN_PUSH, enabled).apply();
    }
}
