package com.tormelin.changdulib.util;

import android.view.ViewGroup;
import android.webkit.WebView;

/** Tears down web views so they free their resources. */
public class WebViewUtil {
    /** Detaches the web view from its parent, stops it and destroys it. */
    public static void destroyWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
    }
}
