package com.tormelin.changdulib.util;

import android.app.Activity;

/** Frees a destroyed screen's views; see {@link ActivityCleaner}. */
public class ActivityReleaser {
    public static void release(Activity activity) { ActivityCleaner.clean(activity); }
}
