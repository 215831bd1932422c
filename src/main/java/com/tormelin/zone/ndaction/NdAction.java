package com.tormelin.zone.ndaction;

import android.text.TextUtils;

import com.tormelin.analytics.Analytics;

/**
 * Small operations on action strings.
 */
public class NdAction {

    /**
     * Adds key=value to the parameters of an action ("ndaction:x(a=1)" gives "ndaction:x(a=1&key=value)")
     * or to the query of a plain link.
     */
    public static String appendParam(String url, String key, int value) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String pair = key + "=" + value;
        int end = url.lastIndexOf(')');
        if (NdActionBase.hasPrefix(url, NdActionBase.NDACTION_PREFIX) && end > url.indexOf('(')) {
            boolean empty = url.charAt(end - 1) == '(';
            return url.substring(0, end) + (empty ? "" : "&") + pair + url.substring(end);
        }
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + pair;
    }

    /**
     * Reports that the element carrying this action was shown, under the action's track position.
     */
    public static void reportShow(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String position = NdActionBase.getActionName(url);
        if (!TextUtils.isEmpty(position)) {
            Analytics.trackExposure(position, null);
        }
    }
}
