package com.tormelin.analytics;

/**
 * Builds event strings for a position with a type and a value.
 */
public class AnalyticsEventFactory {

    public static String create(long position, int type, String value) {
        return AnalyticsEvent.create(position, type + ":" + value);
    }
}
