package com.tormelin.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

/**
 * Track-position helper of one activity, plus the helpers that build event strings
 * ("position" or "position,param") and read the TrackPosition parameter of ndaction urls.
 * A page's position is the "track_position" extra it was started with.
 */
public class AnalyticsEvent {
    private static final String KEY_TRACK_POSITION = "track_position";
    private static final String TRACK_PARAM = "TrackPosition=";
    private static final String SEND_ID_PARAM = "sendid=";

    private final Activity activity;
    private long trackPosition;
    private int trackFlag;
    private int trackState;
    private long trackDelay;
    private long lastReport;

    public AnalyticsEvent(Activity activity) {
        this.activity = activity;
        trackPosition = getPagePosition(activity);
    }

    public long getTrackPosition() {
        return trackPosition;
    }

    public void setTrackFlag(int flag) {
        trackFlag = flag;
    }

    public void setTrackState(int state) {
        trackState = state;
    }

    public void setTrackDelay(long delayMillis) {
        trackDelay = delayMillis;
    }

    /**
     * Reports the page view, unless tracking is turned off (flag or state below 0) or the last
     * report lies within the track delay.
     */
    public void onResume() {
        long now = System.currentTimeMillis();
        if (trackPosition <= 0 || trackFlag < 0 || trackState < 0 || now - lastReport < trackDelay) {
            return;
        }
        lastReport = now;
        Analytics.trackPosition(trackPosition);
    }

    public void reportAbsolute(int position) {
        trackPosition = position;
        Analytics.trackPosition(position);
    }

    public void reportRelative(int offset) {
        Analytics.trackPosition(trackPosition + offset);
    }

    public void saveTempPath(long offset) {
        Analytics.saveTrackPosition(String.valueOf(trackPosition + offset));
    }

    public static String create(long position, String param) {
        return param == null || param.length() == 0 ? String.valueOf(position) : position + "," + param;
    }

    public static String buildEvent(long position, String param) {
        return create(position, formatKeyword(param));
    }

    /** Commas separate event parts, so they are dropped from free text. */
    public static String formatKeyword(String keyword) {
        return keyword == null ? "" : keyword.replace(",", " ").trim();
    }

    public static String appendParams(String url, String params) {
        if (params == null || params.length() == 0) {
            return url;
        }
        return url + (url.indexOf('?') < 0 ? "?" : "&") + params;
    }

    public static long getPagePosition(Activity activity) {
        if (activity == null || activity.getIntent() == null) {
            return 0;
        }
        return activity.getIntent().getLongExtra(KEY_TRACK_POSITION, 0);
    }

    /** Page id of an activity: its track position rounded down to the page (last 2 digits 0). */
    public static long getPageId(Activity activity) {
        return getPagePosition(activity) / 100 * 100;
    }

    public static long getViewPagePosition(View view) {
        Context context = view == null ? null : view.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? getPagePosition((Activity) context) : 0;
    }

    public static long parseTrackPosition(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String[] splitTrackPosition(String params) {
        return splitParam(params, TRACK_PARAM);
    }

    public static String[] splitSendId(String params) {
        return splitParam(params, SEND_ID_PARAM);
    }

    /**
     * Splits "a=1&TrackPosition=5&b=2" into {"a=1&b=2", "5"}; without the parameter the value is
     * empty and the params come back unchanged.
     */
    private static String[] splitParam(String params, String name) {
        if (params == null) {
            return new String[]{null, ""};
        }
        StringBuilder rest = new StringBuilder();
        String value = "";
        for (String part : params.split("&")) {
            if (part.regionMatches(true, 0, name, 0, name.length())) {
                value = part.substring(name.length());
            } else {
                if (rest.length() > 0) {
                    rest.append('&');
                }
                rest.append(part);
            }
        }
        return new String[]{value.length() == 0 ? params : rest.toString(), value};
    }
}
