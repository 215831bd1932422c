/*
 * Hooks for following a download: a start event that carries the task object, progress and error
 * reports keyed by an integer task id, a file-name tip, and a busy check.
 */
package app.callback;

import android.content.Context;

import com.ss.android.socialbase.downloader.f.c_2;

public interface DownloadCallback {
    void onDownloadStart(c_2 task);
    void onDownloadProgress(int taskId, int progress, String path, int speed, long total);
    void onDownloadError(int errorCode, int taskId, String url, String path, String params);
    boolean onActionChoice(int taskId, boolean choice);
    void showDownloadTip(Context context, String fileName);
    boolean isDownloading();
}
