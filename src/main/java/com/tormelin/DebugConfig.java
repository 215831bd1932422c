package com.tormelin;

/**
 * Switch for debug output.
 */
public class DebugConfig {
    public static final boolean DEBUG = BuildConfig.DEBUG;
}
