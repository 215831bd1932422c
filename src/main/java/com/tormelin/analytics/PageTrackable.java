package com.tormelin.analytics;

/**
 * A page view that reports its own exposure when it becomes the shown page.
 */
public interface PageTrackable {
    void onExposure();
}
