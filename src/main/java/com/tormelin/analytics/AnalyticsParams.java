/*
 * Keeps the simple class names of open activities in creation order, fed by the create and destroy
 * hooks, and turns them into a trace string for error reports. getCommonParams puts the version
 * name and device identifier in front of that trace. All access to the list is synchronized on the
 * list itself.
 */
package com.tormelin.analytics;

import android.app.Activity;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;

import java.util.ArrayList;
import java.util.List;

/**
 * Common parameters attached to error reports: app version, channel, the saved track position
 * and the screens currently open (the trace).
 */
public class AnalyticsParams {
    /**
     * Names may repeat: two open instances of one class are listed twice, and each destroy removes
     * one of them.
     */
    private static final List<String> openScreens = new ArrayList<>();
    private static long startTime;

    public static void init() {
        startTime = System.currentTimeMillis();
        synchronized (openScreens) {
            openScreens.clear();
        }
    }

    public static void onActivityCreated(Activity activity) {
        synchronized (openScreens) {
            openScreens.add(activity.getClass().getSimpleName());
        }
    }

    public static void onActivityDestroyed(Activity activity) {
        synchronized (openScreens) {
            openScreens.remove(activity.getClass().getSimpleName());
        }
    }

    public static String getTraceInfo() {
        synchronized (openScreens) {
            // Example: "MainActivity>ReaderActivity;pos=…;up=5000", where pos comes from
            // Analytics.getTrackPosition() and up is now minus the time init stored.
            return TextUtils.join(">", openScreens) + ";pos=" + Analytics.getTrackPosition()
                    + ";up=" + (System.currentTimeMillis() - startTime);
        }
    }

    public static String getCommonParams() {
        return "ver=" + ApplicationInit.versionName + ";channel=" + ApplicationInit.deviceIdentifier
                + ";" + getTraceInfo();
    }
}
