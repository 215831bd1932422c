package com.tormelin.advertise;

/**
 * Ad formats a platform can serve.
 */
public enum AdFormat {
    NONE, SPLASH, BANNER, NORMAL_BANNER, NATIVE, NATIVE_VIDEO, REWARDED_VIDEO
}
