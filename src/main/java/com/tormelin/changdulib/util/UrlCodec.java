package com.tormelin.changdulib.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Url encoding (form style: spaces become "+"). */
public class UrlCodec {
    /** The text url-encoded in the charset; null gives "". */
    public static String encode(String text, String charset) throws UnsupportedEncodingException {
        return text == null ? "" : URLEncoder.encode(text, charset);
    }

    /** The text url-encoded as UTF-8. */
    public static String encodeValue(String text) {
        try {
            return encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
