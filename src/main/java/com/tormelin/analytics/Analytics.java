/*
 * Most public methods are aliases that end in one of three paths: send for an event id with an
 * optional label, sendEvent, which splits an "id,label" string first, and sendParams for a map of
 * attributes. All three read ApplicationInit.appContext and drop the event while it is null. Apart
 * from those paths, a static field holds the last saved track position for getTrackPosition.
 */
package com.tormelin.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tormelin.AppMetaDataUtil;
import com.tormelin.ApplicationInit;
import com.tormelin.netprotocol.ProtocolData;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Event reporting through Umeng. Events are track positions (numbers) or event strings made by
 * AnalyticsEvent.create ("position" or "position,param"); the position is the event id and the
 * param its label.
 */
public class Analytics {
    /**
     * Never null: saveTrackPosition stores "" in place of null.
     */
    private static String trackPosition = "";

    /**
     * An empty event id is dropped; with no label the two-argument onEvent is used, so no empty
     * label is sent.
     */
    private static void send(String eventId, String label) {
        Context context = ApplicationInit.appContext;
        if (context == null || TextUtils.isEmpty(eventId)) {
            return;
        }
        if (TextUtils.isEmpty(label)) {
            MobclickAgent.onEvent(context, eventId);
        } else {
            MobclickAgent.onEvent(context, eventId, label);
        }
    }

    private static void sendEvent(String event) {
        if (event == null) {
            return;
        }
        // Splits at the first comma only: "42,7,2" sends id "42" with label "7,2", while "42"
        // sends id "42" with no label.
        int comma = event.indexOf(',');
        send(comma < 0 ? event : event.substring(0, comma), comma < 0 ? null : event.substring(comma + 1));
    }

    private static void sendParams(String eventId, Map<String, String> params) {
        Context context = ApplicationInit.appContext;
        if (context != null) {
            MobclickAgent.onEvent(context, eventId, params);
        }
    }

    /**
     * Reads the arguments as key, value pairs; a null value becomes "", and an odd trailing key is
     * skipped, e.g. ("a", "1", "b") gives {a=1}.
     */
    private static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Joins with "|", e.g. [3, "x"] gives "3|x"; a null list stays null and an empty one gives "",
     * and send treats both as no label.
     */
    private static String join(List<?> items) {
        return items == null ? null : TextUtils.join("|", items);
    }

    /**
     * Pre-initialises Umeng with the manifest key; the full init waits for privacy consent.
     */
    public static void init() {
        // Unlike the send paths, this does not check appContext for null before using it.
        Context context = ApplicationInit.appContext;
        UMConfigure.preInit(context, AppMetaDataUtil.getMetaDataTrimmed(context, "UMENG_APP_KEY"),
                ApplicationInit.deviceIdentifier);
    }

    public static void onAppStart() {
        send("app_start", null);
    }

    public static void logStartup(Context context, boolean debug, String proId, String appId, String platform,
                                  int language, String channel, int buildCode, String uuid, String sessionId) {
        // Umeng logging is on only when debug is true; the startup event then goes out with the
        // context passed in rather than appContext.
        UMConfigure.setLogEnabled(debug);
        MobclickAgent.onEvent(context, "startup", params("proid", proId, "appid", appId, "mt", platform,
                "lan", String.valueOf(language), "channel", channel, "build", String.valueOf(buildCode),
                "uuid", uuid, "session", sessionId));
    }

    /**
     * The numeric position is itself the event id, sent without a label; the long and int aliases
     * below all end here.
     */
    public static void trackPosition(long position) {
        send(String.valueOf(position), null);
    }

    public static void trackClick(long position) {
        trackPosition(position);
    }

    public static void recordEvent(long position) {
        trackPosition(position);
    }

    public static void trackEvent(long position) {
        trackPosition(position);
    }

    public static void logClick(long position) {
        trackPosition(position);
    }

    public static void onClick(long position) {
        trackPosition(position);
    }

    public static void reportClick(long position) {
        trackPosition(position);
    }

    public static void logEventId(long position) {
        trackPosition(position);
    }

    public static void logEvent(int eventId) {
        trackPosition(eventId);
    }

    /**
     * The values become the label, e.g. id 5 with ["a", "b"] sends id "5" and label "a|b".
     */
    public static void logEventWithParams(int eventId, List<String> values) {
        send(String.valueOf(eventId), join(values));
    }

    public static void trackEvent(String event) {
        sendEvent(event);
    }

    public static void reportEvent(String event) {
        sendEvent(event);
    }

    public static void onEvent(String event) {
        sendEvent(event);
    }

    public static void onEvent(long position, List<?> values) {
        send(String.valueOf(position), join(values));
    }

    public static void trackExposure(long position, List<?> values) {
        onEvent(position, values);
    }

    public static void reportExposure(long position, List<?> values) {
        onEvent(position, values);
    }

    public static void onExpose(long position, List<?> values) {
        onEvent(position, values);
    }

    public static void trackExposure(String event, List<?> values) {
        // Appends the joined values as the label, so "12" with [1, 2] becomes "12,1|2"; an event
        // that already has a comma keeps everything after its first comma as the label, e.g.
        // "12,x" gives label "x,1|2".
        sendEvent(values == null || values.isEmpty() ? event : event + "," + join(values));
    }

    public static void reportException(Throwable throwable) {
        reportError(throwable);
    }

    public static void reportError(Throwable throwable) {
        Context context = ApplicationInit.appContext;
        if (context != null && throwable != null) {
            MobclickAgent.reportError(context, throwable);
        }
    }

    public static void reportExceptionWithInfo(Throwable throwable, HashMap<String, Object> info) {
        Context context = ApplicationInit.appContext;
        if (context != null) {
            // The info map's text comes first, then the stack trace, sent as one string report.
            MobclickAgent.reportError(context, info + "\n" + Log.getStackTraceString(throwable));
        }
    }

    public static void reportError(String url, int code, String message, String body, String tag) {
        sendParams("request_error", params("url", url, "code", String.valueOf(code), "msg", message, "body", body, "tag", tag));
    }

    public static void logError(String url, int code, String message, String body, String tag) {
        reportError(url, code, message, body, tag);
    }

    public static void reportAdError(int code, String message, String unitId, String format, String platform) {
        sendParams("ad_error", params("code", String.valueOf(code), "platform", platform, "format", format,
                "unit", unitId, "msg", message));
    }

    public static void reportBookLinkError(String url, int code, String message, String bookId, String source) {
        sendParams("book_link_error", params("url", url, "code", String.valueOf(code), "msg", message, "book", bookId,
                "source", source));
    }

    public static void reportDownloadError(String url, String path, String error, String bookId, String chapterId,
                                           String extra, String chapterName, String traceInfo) {
        sendParams("download_error", params("url", url, "path", path, "error", error, "book", bookId,
                "chapter", chapterId, "extra", extra, "chapter_name", chapterName, "trace", traceInfo));
    }

    public static void reportUnzipError(String url, String path, Object error, String bookId, String chapterId,
                                        String extra, String chapterName) {
        // A Throwable is reported as its full stack trace, anything else through String.valueOf,
        // so a null error becomes "null".
        String message = error instanceof Throwable ? Log.getStackTraceString((Throwable) error) : String.valueOf(error);
        sendParams("unzip_error", params("url", url, "path", path, "error", message, "book", bookId,
                "chapter", chapterId, "extra", extra, "chapter_name", chapterName));
    }

    /** Keeps the track position of the page the user came from, sent with the next events. */
    public static void saveTrackPosition(String position) {
        trackPosition = position == null ? "" : position;
    }

    public static void recordTrackPosition(String position) {
        // Saves the position and also sends it as an event id; a null or empty one is saved as ""
        // and nothing is sent.
        saveTrackPosition(position);
        send(position, null);
    }

    public static String getTrackPosition() {
        return trackPosition;
    }

    public static void setUserId(String userId) {
        // Signs the user in to Umeng's profile statistics under the default provider.
        MobclickAgent.onProfileSignIn(userId);
    }

    public static void setUserIdentifier(String identifier) {
        if (!TextUtils.isEmpty(identifier)) {
            // The identifier is signed in under the provider name "identity"; an empty identifier
            // is ignored.
            MobclickAgent.onProfileSignIn("identity", identifier);
        }
    }

    public static void trackUserInfo(ProtocolData.GetUserInfoResponse userInfo, Object extra) {
        // userInfo is read directly for its userId; extra goes through String.valueOf, so a null
        // extra is sent as "null".
        sendParams("user_info", params("user", String.valueOf(userInfo.userId), "extra", String.valueOf(extra)));
    }
}
