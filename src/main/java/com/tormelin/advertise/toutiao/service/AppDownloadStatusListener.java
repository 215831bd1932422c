/*
 * Receives the ad SDK's global download callbacks and writes progress, finish and install to the
 * debug log under one tag; the context given to the constructor is not kept.
 */
package com.tormelin.advertise.toutiao.service;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTGlobalAppDownloadListener;

/**
 * Logs the app downloads the ad SDK runs for download ads.
 */
public class AppDownloadStatusListener implements TTGlobalAppDownloadListener {
    private static final String TAG = "AdAppDownload";

    public AppDownloadStatusListener(Context context) {
    }

    @Override
    public void onDownloadActive(String appName, long totalBytes, long currBytes) {
        // Progress is logged as name, bytes so far and total, e.g. "Reader 512/2048".
        Log.d(TAG, appName + " " + currBytes + "/" + totalBytes);
    }

    @Override
    public void onDownloadFinished(String appName, long totalBytes) {
        Log.d(TAG, appName + " finished");
    }

    @Override
    public void onInstalled(String appName) {
        Log.d(TAG, appName + " installed");
    }
}
