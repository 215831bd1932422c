package com.tormelin.zone.style;

/**
 * URL clean-up of {@link StyleActivity2}; the same as {@link StyleUrlHelper#prepareUrl}.
 */
public class UrlNormalizer {
    public static String normalize(String url) {
        return StyleUrlHelper.prepareUrl(url);
    }
}
