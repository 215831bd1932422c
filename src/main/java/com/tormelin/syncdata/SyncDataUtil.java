package com.tormelin.syncdata;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Builds POST bodies: form data "name=value&..." (values come url-encoded from the callers) or a
 * multipart body for binary content. The build and encode methods under their several names give
 * the form body.
 */
public class SyncDataUtil {
    private static final String BOUNDARY = "----SyncDataBoundary7MA4YWxk";
    private static final String FORM_TYPE = "application/x-www-form-urlencoded";

    /** One named value: text or bytes. */
    public static class ContentParam {
        final String name;
        final byte[] value;

        public ContentParam(String name, String value) {
            this(name, value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8));
        }

        public ContentParam(String name, byte[] value) {
            this.name = name;
            this.value = value == null ? new byte[0] : value;
        }
    }

    /** The form body of the params; null entries are left out. */
    public static byte[] buildPostData(ContentParam... params) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (ContentParam p : params) {
            if (p == null) {
                continue;
            }
            if (out.size() > 0) {
                out.write('&');
            }
            byte[] name = p.name.getBytes(StandardCharsets.UTF_8);
            out.write(name, 0, name.length);
            out.write('=');
            out.write(p.value, 0, p.value.length);
        }
        return out.toByteArray();
    }

    public static byte[] encodeParams(ContentParam... params) {
        return buildPostData(params);
    }

    public static byte[] buildBody(ContentParam... params) {
        return buildPostData(params);
    }

    public static byte[] buildParamBytes(ContentParam... params) {
        return buildPostData(params);
    }

    public static byte[] buildPayload(ContentParam... params) {
        return buildPostData(params);
    }

    public static byte[] encode(ContentParam... params) {
        return buildPostData(params);
    }

    public static byte[] encodeSyncData(ContentParam... params) {
        return buildPostData(params);
    }

    /** A multipart/form-data body, one part per param, for getContentType. */
    public static byte[] buildMultipartBody(ContentParam... params) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (ContentParam p : params) {
            String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + p.name
                    + "\"; filename=\"" + p.name + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.UTF_8));
            out.write(p.value);
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    /** The content type of buildMultipartBody. */
    public static String getContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    /** The content type of the form bodies. */
    public static String getSyncInfo() {
        return FORM_TYPE;
    }
}
