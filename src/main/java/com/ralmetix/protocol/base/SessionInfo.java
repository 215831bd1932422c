/*
 * Each getter reads the current config at call time, so its value changes after the config
 * reloads.
 */
package com.ralmetix.protocol.base;

import com.ralmetix.util.AppConfigHolder;

/**
 * Pay session values taken from the pay config.
 */
public class SessionInfo {
    private static final SessionInfo instance = new SessionInfo();

    public static SessionInfo get() {
        return instance;
    }

    public String getSignKey() {
        return AppConfigHolder.get().getConfig().signKey;
    }

    public String getParamSeed() {
        // The parameter seed is the config's session id.
        return AppConfigHolder.get().getConfig().sessionId;
    }
}
