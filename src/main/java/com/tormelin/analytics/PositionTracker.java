/*
 * Hands a track position unchanged to Analytics.trackPosition.
 */
package com.tormelin.analytics;

public class PositionTracker {

    public static void track(long position) {
        Analytics.trackPosition(position);
    }
}
