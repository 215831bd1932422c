package com.ralmetix.net.netengine;

/**
 * Pay server addresses: the primary URL, the fallback URL and the base URL in use.
 */
public class PayClient {
    private String host = "";
    private String primaryUrl = "";
    private String fallbackUrl = "";
    private String baseUrl = "";

    public String getHost() {
        return host;
    }

    public String getPrimaryUrl() {
        return primaryUrl;
    }

    public String getFallbackUrl() {
        return fallbackUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
