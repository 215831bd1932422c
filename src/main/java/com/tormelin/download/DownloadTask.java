package com.tormelin.download;

/**
 * Posts its body to a url and saves the answer to a file.
 */
public class DownloadTask extends DownloadRequest {
    /** Runs the post; async runs it on a worker thread; timeout in ms. */
    public void execute(final String url, final String path, boolean async, final int timeout) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                download(url, path, true, timeout);
            }
        };
        if (async) {
            new Thread(run, "download-task").start();
        } else {
            run.run();
        }
    }
}
