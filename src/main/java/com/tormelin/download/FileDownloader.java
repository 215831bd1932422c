/*
 * Streams one url into path + ".tmp" on whatever thread calls run, then moves the finished file
 * onto path. Before each call the listener is read again, so setListener or release takes effect
 * during a download. The listener hears onStarted, then onProgress after each chunk, then either
 * onFinished or onAborted. cancel only sets a flag that is checked between reads, so a read that
 * is blocked ends only at the 15000 ms read timeout.
 */
package com.tormelin.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a url to a file on the thread that runs it, reporting progress; the file grows
 * under path + ".tmp" so it can be read while it loads.
 */
public class FileDownloader implements Runnable {
    private final String url;
    private final String path;
    /**
     * Volatile so that a change made on another thread is seen by the loop in run.
     */
    private volatile boolean cancelled;
    private volatile DownloadListener listener;

    /** Progress of one download. */
    public interface DownloadListener {
        void onStarted(String tempFileName, long totalSize);

        void onProgress(long downloadSize);

        void onFinished(String fileName);

        void onAborted();
    }

    public FileDownloader(String url, String path) {
        this.url = url;
        this.path = path;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /** Stops the download; the listener gets onAborted. */
    public void cancel() {
        cancelled = true;
    }

    /** Drops the listener. */
    public void release() {
        listener = null;
    }

    @Override
    public void run() {
        File temp = new File(path + ".tmp");
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            InputStream in = c.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                DownloadListener l = listener;
                if (l != null) {
                    // getContentLength gives -1 when the server sends no length, so totalSize may
                    // be -1.
                    l.onStarted(temp.getPath(), c.getContentLength());
                }
                byte[] buf = new byte[8192];
                long done = 0;
                // The cancel flag is checked before each read. A cancelled loop leaves a partial
                // temp file, which the abort path below deletes.
                for (int n; !cancelled && (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    l = listener;
                    if (l != null) {
                        l.onProgress(done);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            File file = new File(path);
            // Any existing file at path is deleted first. If the download was cancelled, or the
            // delete or the rename fails, control falls through to the abort path.
            if (!cancelled && (!file.exists() || file.delete()) && temp.renameTo(file)) {
                DownloadListener l = listener;
                if (l != null) {
                    l.onFinished(file.getPath());
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
        // Reached on cancel, on any exception, or on a failed swap. The partial temp file is
        // removed before onAborted.
        temp.delete();
        DownloadListener l = listener;
        if (l != null) {
            l.onAborted();
        }
    }
}
