package com.tormelin.netprotocol.netreader;

import android.text.TextUtils;

import com.tormelin.common.CommonConfig;
import com.tormelin.common.CommonListener;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds request urls: the api host from the app's setting plus "ActionID=<id>" and the appended
 * parameters. finalSign adds the shared device/app parameters, the session id and a signature.
 */
public class NetWriter {
    private static String sessionId;

    private final String baseUrl;
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public NetWriter() {
        this(null);
    }

    /**
     * Parameters are appended to the given url instead of the api host.
     */
    public NetWriter(String url) {
        baseUrl = url;
    }

    public NetWriter append(String key, String value) {
        params.put(key, value == null ? "" : value);
        return this;
    }

    public NetWriter append(String key, int value) {
        return append(key, String.valueOf(value));
    }

    public NetWriter append(String key, long value) {
        return append(key, String.valueOf(value));
    }

    public NetWriter append(String key, float value) {
        return append(key, String.valueOf(value));
    }

    public NetWriter append(Map<?, ?> map) {
        if (map != null) {
            for (Map.Entry<?, ?> e : map.entrySet()) {
                appendObject(String.valueOf(e.getKey()), e.getValue());
            }
        }
        return this;
    }

    public NetWriter appendObject(String key, Object value) {
        return append(key, value == null ? null : String.valueOf(value));
    }

    /** The api url of protocol act (its ActionID, as the action parsers read it) with the appended parameters. */
    public String url(int act) {
        StringBuffer sb = new StringBuffer(getDefaultUrl());
        append(sb, "ActionID", act);
        return appendParams(sb);
    }

    /** The url given to the constructor (else the api host) with the appended parameters. */
    public String url() {
        return appendParams(new StringBuffer(TextUtils.isEmpty(baseUrl) ? getDefaultUrl() : baseUrl));
    }

    private String appendParams(StringBuffer sb) {
        for (Map.Entry<String, String> e : params.entrySet()) {
            append(sb, e.getKey(), e.getValue());
        }
        return sb.toString();
    }

    /** Appends "key=value" (value url-encoded) after "?" or "&" as the buffer needs. */
    public static void append(StringBuffer sb, String key, String value) {
        int q = sb.indexOf("?");
        if (q < 0) {
            sb.append('?');
        } else if (q != sb.length() - 1 && sb.charAt(sb.length() - 1) != '&') {
            sb.append('&');
        }
        sb.append(key).append('=').append(encode(value));
    }

    public static void append(StringBuffer sb, String key, long value) {
        append(sb, key, String.valueOf(value));
    }

    public static void append(StringBuffer sb, String key, boolean value) {
        append(sb, key, String.valueOf(value));
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /** The api host url from the app's setting. */
    public static String getDefaultUrl() {
        return CommonConfig.apiUrlHead == null ? "" : CommonConfig.apiUrlHead;
    }

    public static void setSessionID(String id) {
        sessionId = id;
    }

    public static String getSessionID() {
        CommonListener listener = CommonConfig.commonListener;
        if (TextUtils.isEmpty(sessionId) && listener != null) {
            return listener.getSessionId();
        }
        return sessionId;
    }

    public static String addBaseParatoUrl(String url) {
        return addBaseParatoUrl(url, url != null && url.contains("?"));
    }

    /**
     * Appends the session id and the shared parameters; hasQuery tells whether url already holds
     * a query.
     */
    public static String addBaseParatoUrl(String url, boolean hasQuery) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        StringBuffer sb = new StringBuffer(url);
        if (!hasQuery && url.indexOf('?') < 0) {
            sb.append('?');
        }
        append(sb, "Sid", getSessionID());
        CommonListener listener = CommonConfig.commonListener;
        if (listener != null) {
            listener.appendParams(sb);
        }
        return sb.toString();
    }

    /**
     * Adds the base parameters to an http url and signs its query with an MD5 over the query and
     * the session id. Signed urls, file paths and empty urls come back unchanged.
     */
    public static String finalSign(String url) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http") || url.contains("&sign=")) {
            return url;
        }
        String full = addBaseParatoUrl(url);
        String query = full.substring(full.indexOf('?') + 1);
        return full + "&sign=" + getMd5String(query + getSessionID());
    }

    /** Signs a url that the server handed out, as finalSign. */
    public static String urlSign(String url) {
        return finalSign(url);
    }

    /** Lower-case hex MD5 of the UTF-8 bytes of s. */
    public static String getMd5String(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((s == null ? "" : s).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The query parameters of url, decoded; keys keep their case. */
    public static HashMap<String, String> splitParameters(String url) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (TextUtils.isEmpty(url)) {
            return map;
        }
        String query = url.substring(url.indexOf('?') + 1);
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                try {
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (Exception ignored) {
                }
                map.put(pair.substring(0, eq), value);
            }
        }
        return map;
    }
}
