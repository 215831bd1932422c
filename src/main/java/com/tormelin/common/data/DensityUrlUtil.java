/*
 * Adds a density query parameter to image urls and reads it back, so the decoder in
 * UilDrawablePullover can tag each decoded bitmap with that density.
 */
package com.tormelin.common.data;

import com.tormelin.changdulib.util.StringUtil;

public class DensityUrlUtil {

    public final static String QUERY_START = "?";
    public final static String DENSITY_KEY = "density=";
    public final static String PARAM_SEPARATOR = "&";

    /**
     * 为url添加默认density
     */
    public static String withDefaultDensity(String url) {
        return appendDensity(url, 480);
    }

    /**
     * 为url添加density，若已存在不做修改
     */
    public static String appendDensity(String url, int density) {
        if (StringUtil.isEmpty(url)) {
            return "";
        }

        // Any existing density= anywhere in the url leaves the url unchanged, so calling this
        // twice never adds a duplicate parameter.
        if (url.contains(DENSITY_KEY)) {
            return url;
        }

        // For example, a.png becomes a.png?density=480, and a.png?x=1 becomes
        // a.png?x=1&density=480.
        if (url.contains(QUERY_START)) {
            url += PARAM_SEPARATOR;
        } else {
            url += QUERY_START;
        }
        url += DENSITY_KEY + density;

        return url;
    }

    public static int parseDensity(String url) {
        if (url.contains(DENSITY_KEY)) {
            try {
                // Takes the text after the first density= up to the next &, so a?density=320&x=1
                // gives 320; text that isn't a number gives 0.
                String tmp = url.substring(url.indexOf(DENSITY_KEY) + DENSITY_KEY.length());
                int index = tmp.indexOf("&");
                if (index > -1) {
                    return Integer.valueOf(tmp.substring(0, index));
                } else {
                    return Integer.valueOf(tmp);
                }
            } catch (Throwable e) {
                return 0;
            }
        }
        return 0;
    }
}
