package com.tormelin.widgets.webview;

import android.content.Context;

import com.tormelin.component.webviewcache.util.WebViewCacheUtil;

import java.io.File;

/** Prepares what the app's web views need before the first one is made. */
public class WebViewInitializer {

    /** Creates the web view cache folder. */
    public static void init(Context context) {
        File dir = new File(WebViewCacheUtil.getCacheDirPath(context));
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("Cannot create " + dir);
        }
    }
}
