package com.tormelin.frame;

import android.os.SystemClock;
import android.util.SparseArray;

/** Lets an action keyed by an int through at most once per interval. */
public class RateLimiter {

    private static final SparseArray<Long> LAST = new SparseArray<>();

    /** True if {@code key} was not let through within the last {@code intervalMs} ms. */
    public static synchronized boolean allow(int key, int intervalMs) {
        long now = SystemClock.elapsedRealtime();
        Long last = LAST.get(key);
        if (last != null && now - last < intervalMs) {
            return false;
        }
        LAST.put(key, now);
        return true;
    }
}
