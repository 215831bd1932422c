/*
 * Hands an exposure event and its values unchanged to Analytics.trackExposure.
 */
package com.tormelin.analytics;

import java.util.List;

public class Tracker {

    public static void trackExposure(String event, List<?> values) {
        Analytics.trackExposure(event, values);
    }
}
