package com.tormelin.analytics;

import android.view.View;

/**
 * Reports that a view holding tracked content was shown; the event is a position or an event
 * string.
 */
public class ExposureTracker {

    public static void track(View view, String event) {
        trackExposure(view, event);
    }

    public static void trackExposure(View view, String event) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            Analytics.trackExposure(event, null);
        }
    }
}
