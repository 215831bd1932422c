package com.tormelin.download;

/**
 * Network state for downloads.
 */
public class Tools {
    public static boolean isNetworkAvailable() {
        return DownloadHolder.isNetworkAvailable();
    }
}
