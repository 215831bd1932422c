package com.tormelin.download;

/**
 * Network state for downloads.
 */
public class NetworkUtil {
    public static boolean isNetworkAvailable() {
        return DownloadHolder.isNetworkAvailable();
    }
}
