package com.tormelin.analytics;

/**
 * Where a launch came from: networkType is an AdPlatform ordinal, payload the raw campaign data
 * and url the deep link to open.
 */
public class AttributionInfo {
    public int networkType;
    public String payload;
    public String url;

    public AttributionInfo(int networkType, String payload, String url) {
        this.networkType = networkType;
        this.payload = payload;
        this.url = url;
    }
}
