package com.tormelin.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tormelin.ApplicationInit;
import com.tormelin.common.ResultMessage2;
import com.tormelin.download.url.UrlMapper;

import org.w3c.dom.Document;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * HTTP GET of urls: as a stream, an XML document or a file. A mode above 0 is the timeout in ms.
 * Subclasses change the request (DownloadRequest posts a body).
 */
public class DownloadHolder {
    public enum DownloadMethod {get, post}

    public enum RequestMethod {get, post}

    private static final int DEFAULT_TIMEOUT = 15000;
    private static final DownloadHolder defaultHolder = new DownloadHolder();
    private static Context context;
    private static UrlMapper urlMapper;

    public static void init(Context appContext, UrlMapper mapper) {
        context = appContext.getApplicationContext();
        urlMapper = mapper;
    }

    public static boolean isNetworkAvailable() {
        Context c = context != null ? context : ApplicationInit.appContext;
        if (c == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A GET holder, or a DownloadRequest for post. */
    public static DownloadHolder create(DownloadMethod method) {
        return method == DownloadMethod.post ? new DownloadRequest() : new DownloadHolder();
    }

    public static DownloadHolder getDefault() {
        return defaultHolder;
    }

    public static DownloadHolder getInstance() {
        return defaultHolder;
    }

    /** Sets up the connection before it is sent; GET needs nothing. */
    protected void prepare(HttpURLConnection connection) throws IOException {
    }

    /** The response body; an HTTP error status throws. */
    public InputStream getInputStream(String url, int mode) throws IOException {
        String target = urlMapper != null && urlMapper.isEnabled() ? urlMapper.map(url) : url;
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        int timeout = mode > 0 ? mode : DEFAULT_TIMEOUT;
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        prepare(connection);
        int code = connection.getResponseCode();
        if (code >= 400) {
            connection.disconnect();
            throw new IOException("HTTP " + code + ": " + target);
        }
        return connection.getInputStream();
    }

    public InputStream open(String url, int mode) throws IOException {
        return getInputStream(url, mode);
    }

    /** For the image loader; its display options do not change the request. */
    public InputStream openStream(String url, Object options) throws IOException {
        return getInputStream(url, -1);
    }

    /** The XML document at url, or null when it cannot be fetched or parsed. */
    public Document fetchDocument(String url, int mode) {
        InputStream in = null;
        try {
            in = getInputStream(url, mode);
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (Exception e) {
            return null;
        } finally {
            close(in);
        }
    }

    public Document getDocument(String url, int mode) {
        return fetchDocument(url, mode);
    }

    public ResultMessage2 download(String url, String path, int mode) {
        return download(url, path, true, mode);
    }

    public ResultMessage2 downloadTo(String url, String path, int mode) {
        return download(url, path, true, mode);
    }

    /**
     * Saves url to path (through path + ".temp"). Without overwrite an existing file is kept.
     * Code 0 is success, -1 failure with errorInfo.
     */
    public ResultMessage2 download(String url, String path, boolean overwrite, int mode) {
        File file = new File(path);
        if (!overwrite && file.exists()) {
            return new ResultMessage2(0);
        }
        File temp = new File(path + ".temp");
        InputStream in = null;
        OutputStream out = null;
        try {
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            in = getInputStream(url, mode);
            out = new FileOutputStream(temp);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            out.close();
            out = null;
            if (file.exists()) {
                file.delete();
            }
            if (!temp.renameTo(file)) {
                throw new IOException("cannot rename " + temp);
            }
            return new ResultMessage2(0);
        } catch (IOException e) {
            temp.delete();
            ResultMessage2 result = new ResultMessage2(-1);
            result.errorInfo = e.getMessage();
            return result;
        } finally {
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException ignored) {
        }
    }

    /** Starts the download that the start-up resource check found. */
    public static class Downloader {
        public static void start(String url, String path) {
            defaultHolder.download(url, path, true, -1);
        }
    }
}
