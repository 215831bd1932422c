package com.nd.net.netengine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;

/**
 * Stand-in for the in-house HTTP engine (not served by any registry): each download is a numbered
 * session that fetches a URL over HttpURLConnection into a file on its own thread and reports to
 * its NetCallback on the main thread. A file whose path ends in ".temp" is renamed without that
 * suffix once it is complete.
 */
public final class NetEngine {

    private static final String TEMP_SUFFIX = ".temp";
    private static final int ERROR_IO = -1;
    private static final int ERROR_NO_SPACE = -7;
    private static final NetEngine INSTANCE = new NetEngine();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final SparseArray<Session> sessions = new SparseArray<>();
    private final SparseArray<String> fileNames = new SparseArray<>();
    private int lastId;
    private volatile int progressInterval = 1000;
    private volatile int speedLimit;
    private volatile boolean retryEnabled;

    private NetEngine() {
    }

    public static NetEngine getInstance() {
        return INSTANCE;
    }

    /** Sets the least time in milliseconds between two progress reports of a session. */
    public void setProgressInterval(int millis) {
        progressInterval = millis;
    }

    /** Sets the most bytes per second each session reads; 0 for no limit. */
    public void setSpeedLimit(int bytesPerSecond) {
        speedLimit = bytesPerSecond;
    }

    /** With retry on, a transfer broken by a network error is tried once more, resuming the file. */
    public void setRetryEnabled(boolean enabled) {
        retryEnabled = enabled;
    }

    /**
     * Starts downloading url into the file at path, sending the headers, and returns the session id.
     * With append, the file's bytes are kept and the rest is asked for.
     */
    public int download(String url, String path, boolean append, Map<String, String> headers,
                        NetCallback callback, Context context) {
        Session session;
        synchronized (sessions) {
            session = new Session(++lastId, url, new File(path), append, headers, callback);
            sessions.put(session.id, session);
        }
        new Thread(session, "NetEngine-" + session.id).start();
        return session.id;
    }

    /** Stops a running session; it then reports onCancel to the callback instead of finishing. */
    public void cancel(int sessionId, NetCallback callback) {
        Session session = take(sessionId);
        if (session != null) {
            session.stop(callback);
        }
    }

    /** Forgets a session, stopping it without a report if it still runs. */
    public void removeSession(int sessionId) {
        Session session = take(sessionId);
        if (session != null) {
            session.stop(null);
        }
    }

    /** The file name the server gave for a session, kept until release; null before it answered. */
    public String getFileName(int sessionId) {
        synchronized (sessions) {
            return fileNames.get(sessionId);
        }
    }

    /** Stops every session without a report and forgets them. */
    public void release() {
        synchronized (sessions) {
            for (int i = 0; i < sessions.size(); i++) {
                sessions.valueAt(i).stop(null);
            }
            sessions.clear();
            fileNames.clear();
        }
    }

    private Session take(int sessionId) {
        synchronized (sessions) {
            Session session = sessions.get(sessionId);
            sessions.remove(sessionId);
            return session;
        }
    }

    private final class Session implements Runnable {
        final int id;
        final String url;
        final File file;
        final boolean append;
        final Map<String, String> headers;
        final NetCallback callback;
        volatile boolean stopped;
        volatile NetCallback cancelCallback;
        volatile HttpURLConnection connection;
        boolean connected;
        long lastReport = Long.MIN_VALUE / 2;

        Session(int id, String url, File file, boolean append, Map<String, String> headers,
                NetCallback callback) {
            this.id = id;
            this.url = url;
            this.file = file;
            this.append = append;
            this.headers = headers;
            this.callback = callback;
        }

        void stop(NetCallback reportTo) {
            cancelCallback = reportTo;
            stopped = true;
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }

        @Override
        public void run() {
            boolean resume = append;
            IOException error = null;
            for (int tries = retryEnabled ? 2 : 1; tries > 0 && !stopped; tries--) {
                try {
                    transfer(resume);
                    error = null;
                    break;
                } catch (IOException e) {
                    error = e;
                    resume = true;
                }
            }
            synchronized (sessions) {
                sessions.remove(id);
            }
            if (stopped) {
                NetCallback c = cancelCallback;
                if (c != null && c.onCancel != null) {
                    main.post(() -> c.onCancel.onCancel(id));
                }
            } else if (error != null && !connected) {
                post(() -> callback.onConnect.onConnect(id, ERROR_IO), callback.onConnect);
            } else if (error != null) {
                String message = String.valueOf(error.getMessage());
                int code = message.contains("ENOSPC") || message.contains("No space")
                        ? ERROR_NO_SPACE : ERROR_IO;
                IOException e = error;
                post(() -> callback.onError.onError(id, code, e), callback.onError);
            }
        }

        /** One try: connect, report, and read the body into the file. */
        private void transfer(boolean resume) throws IOException {
            long start = resume && file.exists() ? file.length() : 0;
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            connection = c;
            if (stopped) {
                throw new IOException("stopped");
            }
            ConnectionHelper.configure(url, c);
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    c.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (start > 0) {
                c.setRequestProperty("Range", "bytes=" + start + "-");
            }
            try {
                int status = c.getResponseCode();
                String message = c.getResponseMessage();
                if (!connected) {
                    connected = true;
                    post(() -> callback.onConnect.onConnect(id, 0), callback.onConnect);
                    String finalUrl = c.getURL().toString();
                    if (!finalUrl.equals(url)) {
                        post(() -> callback.onRedirect.onRedirect(id, finalUrl), callback.onRedirect);
                    }
                    synchronized (sessions) {
                        fileNames.put(id, fileName(c));
                    }
                }
                post(() -> callback.onHttpStatus.onHttpStatus(id, status, message),
                        callback.onHttpStatus);
                if (status >= 400) {
                    return;
                }
                if (status != HttpURLConnection.HTTP_PARTIAL) {
                    start = 0;
                }
                long length = c.getContentLengthLong();
                long expected = length < 0 ? -1 : start + length;
                File dir = file.getAbsoluteFile().getParentFile();
                dir.mkdirs();
                if (length > 0 && dir.getUsableSpace() < length) {
                    throw new IOException("No space left for " + length + " bytes");
                }
                long done = start;
                long begin = now();
                byte[] buffer = new byte[8192];
                try (InputStream in = c.getInputStream();
                     OutputStream out = new FileOutputStream(file, start > 0)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        int limit = speedLimit;
                        if (limit > 0) {
                            long due = (done - start) * 1000 / limit - (now() - begin);
                            if (due > 0) {
                                try {
                                    Thread.sleep(due);
                                } catch (InterruptedException e) {
                                    throw new InterruptedIOException();
                                }
                            }
                        }
                        if (now() - lastReport >= progressInterval) {
                            report(done, expected);
                        }
                    }
                }
                if (stopped) {
                    throw new IOException("stopped");
                }
                report(done, expected < 0 ? done : expected);
                String path = file.getPath();
                if (path.endsWith(TEMP_SUFFIX)
                        && !file.renameTo(new File(path.substring(0,
                        path.length() - TEMP_SUFFIX.length())))) {
                    throw new IOException("Cannot rename " + path);
                }
                post(() -> callback.onFinish.onFinish(id, 0), callback.onFinish);
            } finally {
                c.disconnect();
                connection = null;
            }
        }

        private void report(long done, long expected) {
            lastReport = now();
            post(() -> callback.onSize.onSizeChanged(id, done, expected), callback.onSize);
            if (expected > 0) {
                int progress = (int) (done * 1000 / expected);
                post(() -> callback.onProgress.onProgress(id, progress), callback.onProgress);
            }
        }

        /** Runs a report on the main thread if its listener is set and the session runs. */
        private void post(Runnable report, Object listener) {
            if (listener != null && !stopped) {
                main.post(report);
            }
        }
    }

    private static long now() {
        return System.nanoTime() / 1000000L;
    }

    /** The name from Content-Disposition, else the last segment of the final URL's path. */
    private static String fileName(HttpURLConnection c) {
        String disposition = c.getHeaderField("Content-Disposition");
        int at = disposition == null ? -1 : disposition.indexOf("filename=");
        if (at >= 0) {
            return disposition.substring(at + 9).replace("\"", "").split(";")[0].trim();
        }
        String path = c.getURL().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        try {
            return URLDecoder.decode(name, "UTF-8");
        } catch (Exception e) {
            return name;
        }
    }
}
