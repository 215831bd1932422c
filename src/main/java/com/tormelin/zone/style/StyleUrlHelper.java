package com.tormelin.zone.style;

/**
 * Clean-up of action URLs before their prefix is tested.
 */
public class StyleUrlHelper {

    /**
     * Trims the URL and writes its ndaction prefix in lower case, so "NdAction:readbyte(...)"
     * becomes "ndaction:readbyte(...)". Null gives "".
     */
    public static String prepareUrl(String url) {
        if (url == null) {
            return "";
        }
        url = url.trim();
        if (url.regionMatches(true, 0, "ndaction:", 0, 9)) {
            url = "ndaction:" + url.substring(9);
        }
        return url;
    }
}
