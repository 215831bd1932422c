package com.tormelin.download;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * An HTTP POST of a body (form data unless another content type is set).
 */
public class DownloadRequest extends DownloadHolder {
    private byte[] postData;
    private String contentType = "application/x-www-form-urlencoded";

    public void setPostData(byte[] data) {
        postData = data;
    }

    public void setContentType(String type) {
        contentType = type;
    }

    /** The sync info names the kind of the posted data. */
    public void setSyncInfo(String info) {
        setContentType(info);
    }

    @Override
    protected void prepare(HttpURLConnection connection) throws IOException {
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        OutputStream out = connection.getOutputStream();
        try {
            if (postData != null) {
                out.write(postData);
            }
        } finally {
            out.close();
        }
    }
}
