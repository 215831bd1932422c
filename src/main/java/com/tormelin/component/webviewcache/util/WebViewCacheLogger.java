/*
 * Holds a global debug flag, off by default, and a logDebug entry point that takes one message
 * string.
 */
package com.tormelin.component.webviewcache.util;

public class WebViewCacheLogger {
    public static boolean debugEnabled=false;

    public static void logDebug(String log) {
    }
}
