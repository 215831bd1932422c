package com.tormelin.analytics;

/**
 * Receives the attribution of an app link or of the install.
 */
public interface AnalyticsListener {
    void onAttribution(AttributionInfo attr);
}
