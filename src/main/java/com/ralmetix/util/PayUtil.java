package com.ralmetix.util;

import android.content.Context;
import android.net.http.SslError;
import android.webkit.WebView;

/**
 * Helpers the host takes from the pay module.
 */
public class PayUtil {

    public static Context getContext() {
        return AppContextHolder.getContext();
    }

    /**
     * A page with a certificate error never goes on loading.
     */
    public static boolean isSslErrorAllowed(WebView view, SslError error) {
        return false;
    }
}
