package com.tormelin.common;

/** Supplies what every request carries: the shared parameters and the session id. */
public interface CommonListener {
    void appendParams(StringBuffer url);

    String getSessionId();

    void updateSessionId(String sessionId);
}
