package com.tormelin.mainutil;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tormelin.AppConstants;

/** Offers the app's update page. */
public class UpdateChecker {
    /** Manual check: the user asked, so the update page opens. */
    public static final int MODE_MANUAL = 1;

    /**
     * With mode {@link #MODE_MANUAL} opens the update page (the app's update url) in the browser; the
     * automatic check at start (mode 0) asks nothing, as this build has no update service. The
     * callback, if any, runs once the check is done.
     */
    public static void check(int mode, Activity activity, Runnable callback) {
        if (mode == MODE_MANUAL && !TextUtils.isEmpty(AppConstants.appUpdateUrl)) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.appUpdateUrl)));
        }
        if (callback != null) {
            callback.run();
        }
    }
}
