/*
 * Passes an event, its content and position unchanged to Analytics2.report.
 */
package com.tormelin.analytics;

public class EventReporter {

    public static void report(String event, String content, String position) {
        Analytics2.report(event, content, position);
    }
}
