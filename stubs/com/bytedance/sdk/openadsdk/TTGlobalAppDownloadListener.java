// Stand-in for the Pangle (bytedance openadsdk) SDK (not served by any registry): the called members only.
package com.bytedance.sdk.openadsdk;

/** Told about every app download the SDK runs; the stand-in runs none. */
public interface TTGlobalAppDownloadListener {
    void onDownloadActive(String appName, long totalBytes, long currBytes);

    void onDownloadFinished(String appName, long totalBytes);

    void onInstalled(String appName);
}
