package com.tormelin.bookread.ndb.util;

import android.app.Activity;

/** Runs a reader action on the activity's UI thread. */
public class NdbHelper {
    public static void execute(Activity activity, Runnable action) {
        activity.runOnUiThread(action);
    }
}
