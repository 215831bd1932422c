package com.tormelin.analytics;

/**
 * Default analytics settings handed to the download set-up at start.
 */
public class AnalyticsDefaults {
}
