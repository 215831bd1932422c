package com.nd.net.netengine;

import java.net.HttpURLConnection;

/**
 * Stand-in for the in-house HTTP engine's connection setup (not served by any registry): the
 * settings every app connection gets before it is opened.
 */
public final class ConnectionHelper {

    private ConnectionHelper() {
    }

    /**
     * Follows redirects and asks for the body unencoded, so that its length is the file's length;
     * sends the platform's user agent.
     */
    public static void configure(String url, HttpURLConnection connection) {
        connection.setInstanceFollowRedirects(true);
        connection.setRequestProperty("Accept-Encoding", "identity");
        String agent = System.getProperty("http.agent");
        if (agent != null) {
            connection.setRequestProperty("User-Agent", agent);
        }
    }
}
