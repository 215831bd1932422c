package com.tormelin.changdulib.util;

/** The current time. */
public class TimeUtil {
    /** Milliseconds since the epoch. */
    public static long currentTime() { return System.currentTimeMillis(); }
}
