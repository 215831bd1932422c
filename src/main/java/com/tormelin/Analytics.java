/*
 * Sends page sessions and events to Umeng's MobclickAgent: onActivityResume and onActivityPause
 * mark where a page's session starts and ends, and every event method here ends in
 * MobclickAgent.onEvent, with either one label or a map of parameters. trackEvent, sendEvent,
 * track and logEvent are label-only aliases of onEvent.
 */
package com.tormelin;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * Numbered Umeng events ("10045") with a readable label, and page sessions.
 */
public class Analytics {

    /**
     * Fully qualified because that class in the analytics package has the same simple name as this
     * one.
     */
    public static void init(Context context) {
        com.tormelin.analytics.Analytics.init();
    }

    public static void onActivityResume(Activity activity) {
        MobclickAgent.onResume(activity);
    }

    public static void onActivityPause(Activity activity) {
        MobclickAgent.onPause(activity);
    }

    public static void onEvent(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        MobclickAgent.onEvent(context, eventId, params);
    }

    public static void trackEvent(Context context, String eventId, String label) {
        onEvent(context, eventId, label);
    }

    public static void sendEvent(Context context, String eventId, String label) {
        onEvent(context, eventId, label);
    }

    public static void track(Context context, String eventId, String label) {
        onEvent(context, eventId, label);
    }

    public static void logEvent(Context context, String eventId, String label) {
        onEvent(context, eventId, label);
    }
}
