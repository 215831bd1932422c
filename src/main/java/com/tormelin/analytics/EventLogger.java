/*
 * Passes events to Analytics2.report with no position; logDetail sends "type:value" as the value.
 */
package com.tormelin.analytics;

public class EventLogger {

    public static void log(String event, String value) {
        Analytics2.report(event, value, null);
    }

    public static void logDetail(String event, String type, String value) {
        Analytics2.report(event, type + ":" + value, null);
    }
}
