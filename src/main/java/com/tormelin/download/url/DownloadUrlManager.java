package com.tormelin.download.url;

/**
 * Holds the url mapper that downloads go through.
 */
public class DownloadUrlManager {
    private static UrlMapper provider;

    /** defaults is the analytics set-up the app starts with; urls only need the provider. */
    public static void init(UrlMapper urlProvider, Object defaults) {
        provider = urlProvider;
    }

    public static UrlMapper getUrlProvider() {
        return provider;
    }

    public static UrlMapper getUrlMapper() {
        return provider;
    }
}
