package com.tormelin.analytics;

/**
 * Event strings for exposed content: position, content kind, content id and position type.
 */
public class TrackInfo {

    public static String create(long position, String kind, String id, int positionType) {
        return AnalyticsEvent.create(position, kind + ":" + id + ":" + positionType);
    }
}
