package com.tormelin.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.tormelin.advertise.AdPlatform;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * Marketing events and app-link attribution. No attribution SDK ships with the app, so a link
 * is attributed only from the launch intent itself and an install has no deferred link.
 */
public class AnalyticsSdk {
    private static final AnalyticsSdk INSTANCE = new AnalyticsSdk();
    private Context context;

    public static AnalyticsSdk getInstance() {
        return INSTANCE;
    }

    public static AnalyticsSdk getAnalytics() {
        return INSTANCE;
    }

    public void init(Application application) {
        context = application;
    }

    public void onEvent(Context context, String event, Map<String, String> params) {
        if (params == null) {
            MobclickAgent.onEvent(context, event);
        } else {
            MobclickAgent.onEvent(context, event, params);
        }
    }

    public void logEvent(String event) {
        if (context != null) {
            MobclickAgent.onEvent(context, event);
        }
    }

    public void logEvent(String event, String value) {
        if (context != null) {
            MobclickAgent.onEvent(context, event, value);
        }
    }

    /** Attributes the link the activity was opened with, if any. */
    public void handleAppLink(Activity activity, AnalyticsListener listener) {
        Uri data = activity.getIntent() == null ? null : activity.getIntent().getData();
        if (data != null) {
            listener.onAttribution(new AttributionInfo(AdPlatform.SELF.ordinal(), data.toString(), data.toString()));
        }
    }

    /** Install attribution needs an attribution SDK; without one there is nothing to deliver. */
    public void fetchDeferredLink(AnalyticsListener listener) {
    }
}
