/*
 * Single completion hook that receives the task, a result object and an integer reason.
 */
package app.callback;

import com.ss.android.socialbase.downloader.d.a_2;
import com.ss.android.socialbase.downloader.f.c_2;

public interface DownloadEventListener {
    void onDownloadComplete(c_2 task, a_2 result, int reason);
}
