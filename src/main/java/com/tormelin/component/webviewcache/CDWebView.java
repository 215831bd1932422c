/*
 * A WebView subclass plus a helper that empties its cache folder by deleting it depth first.
 */
package com.tormelin.component.webviewcache;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.tormelin.component.webviewcache.util.WebViewCacheLogger;
import com.tormelin.component.webviewcache.util.WebViewCacheUtil;

import java.io.File;

/** The app's web view, whose responses are cached in the folder of {@link WebViewCacheUtil}. */
public class CDWebView extends WebView {

    public CDWebView(Context context) {
        super(context);
    }

    public CDWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static final class Companion {

        /** Deletes everything in the web view cache folder. */
        public static void clearCache(Context context) {
            delete(new File(WebViewCacheUtil.getCacheDirPath(context)));
        }

        /**
         * Children go before their folder because a non-empty folder cannot be deleted; listFiles
         * gives null for a plain file or an unreadable folder, so the loop is skipped then.
         */
        private static void delete(File file) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
            // The cache folder itself is deleted too; a failure is logged and the walk goes on
            // with the next entry.
            if (file.exists() && !file.delete()) {
                WebViewCacheLogger.logDebug("cannot delete " + file);
            }
        }

        private Companion() {
        }
    }
}
