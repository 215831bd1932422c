package com.tormelin.download;

import com.tormelin.common.ResultMessage2;

import java.io.IOException;

/**
 * Downloads a url to a file on a worker thread and reports to a callback.
 */
public class Downloader extends DownloadRequest {
    private final DownloadMethod method;

    /** Told on the worker thread how the download ended. */
    public interface DownloadCallback<T> {
        void onError(int errorCode, Exception e);

        void onSuccess(T ret, String retMsg);
    }

    public Downloader(DownloadMethod method) {
        this.method = method;
    }

    @Override
    protected void prepare(java.net.HttpURLConnection connection) throws IOException {
        if (method == DownloadMethod.post) {
            super.prepare(connection);
        }
    }

    /** Saves url to path; the callback gets the result code 0 on success. */
    public void download(final String url, final String path, final DownloadCallback<Integer> callback, final int mode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResultMessage2 result = download(url, path, true, mode);
                if (callback == null) {
                    return;
                }
                if (result.getCode() == 0) {
                    callback.onSuccess(0, result.errorInfo);
                } else {
                    callback.onError(result.getCode(), new IOException(result.errorInfo));
                }
            }
        }, "downloader").start();
    }
}
