/*
 * Host hooks around downloads: an auto-download check with a force flag, notices for failure,
 * finish and queueing, the download directory path, and a permission tip for a URL.
 */
package app.callback;

import android.content.Context;

import com.ss.android.socialbase.downloader.f.c_2;

public interface DownloadNotifier {
    boolean checkAutoDownload(boolean force);
    void onDownloadFailed(int mode, String reason, String destFile, String statusCode);
    void onDownloadFinished(int mode, String destPath, int chunks, long contentLen);
    void onDownloadQueued(c_2 bookInfo);
    String getDownloadPath();
    void showPermissionTip(Context context, String url);
}
