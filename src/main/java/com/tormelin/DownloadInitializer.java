/*
 * Holds an eagerly created singleton. When updateResources is called, it fetches a download pair
 * from FileNetUtil on AsyncTask's shared thread pool and starts DownloadHolder.Downloader with the
 * first two entries.
 */
package com.tormelin;

import android.content.Context;
import android.os.AsyncTask;

import com.tormelin.download.DownloadHolder;
import com.tormelin.utilfile.net.FileNetUtil;

public class DownloadInitializer {

    private static DownloadInitializer INSTANCE = new DownloadInitializer();

    private DownloadInitializer() {

    }

    public static DownloadInitializer getInstance() {
        return INSTANCE;
    }

    public void updateResources(Context context) {
        // Runs off the calling thread, and the context argument is unused. A null result, or one
        // with fewer than two entries, starts nothing.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                String[] value = FileNetUtil.getDownloadInfo();
                if (value != null && value.length >= 2) {
                    DownloadHolder.Downloader.start(value[0], value[1]);
                }

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
