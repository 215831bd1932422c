package com.tormelin.common;

/** Url forms for requests and for the browser; see {@link UrlUtil}. */
public class UrlHelper {
    public static String buildUrl(String url) { return UrlUtil.toRequestUrl(url); }

    public static String toRequestUrl(String url) { return UrlUtil.toRequestUrl(url); }

    public static String toBrowserUrl(String url) { return UrlUtil.buildUrl(url); }
}
