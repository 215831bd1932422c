/*
 * Hands a track position unchanged to Analytics.trackPosition.
 */
package com.tormelin.analytics;

public class TrackReporter {

    public static void reportPosition(long position) {
        Analytics.trackPosition(position);
    }
}
