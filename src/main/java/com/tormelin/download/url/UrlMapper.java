package com.tormelin.download.url;

/**
 * Rewrites download urls, e.g. onto another host.
 */
public interface UrlMapper {
    boolean isEnabled();

    String map(String url);
}
