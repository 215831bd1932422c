package com.tormelin.util;

import android.app.Activity;

import com.tormelin.frameutil.ActivityUtil;
import com.tormelin.mainutil.tutil.AppUtil;

/** Entry points of the style pages into the app helpers of {@link AppUtil}. */
public class AppUtils {
    public static boolean shouldShowShareHint() { return AppUtil.isShareTipShown(); }

    public static void markShareHintShown() { AppUtil.disableShareTip(); }

    public static void returnToMain(Activity activity, boolean launch) { AppUtil.launchMainFromRabbitMq(activity, launch); }

    public static Class<? extends Activity> getActivityClass(String url) { return AppUtil.getStyleActivityClass(url); }

    /** Closes the soft keyboard before the page goes back. */
    public static void beforeExit(Activity activity) { ActivityUtil.prepareExit(activity); }

    public static void openBook(Activity activity, String bookId, String path) { AppUtil.openEpubInfo(activity, bookId, path); }
}
