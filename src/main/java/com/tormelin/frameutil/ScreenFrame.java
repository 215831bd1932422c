package com.tormelin.frameutil;

import android.os.SystemClock;
import android.util.SparseArray;

/** Remembers when each key (usually a view's hash) last acted, to drop repeated taps. */
public class ScreenFrame {
    private static final SparseArray<Long> lastTimes = new SparseArray<Long>();

    /** True, and the time recorded, unless the key acted less than intervalMs ago. */
    public static synchronized boolean checkState(int key, int intervalMs) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastTimes.get(key);
        if (last != null && now - last < intervalMs) {
            return false;
        }
        lastTimes.put(key, now);
        return true;
    }

    /** True when the key has acted before. */
    public static synchronized boolean isValidIndex(int key) {
        return lastTimes.get(key) != null;
    }

    /** Records the key as having acted at the given elapsed-realtime time. */
    public static synchronized void update(int key, long time) {
        lastTimes.put(key, time);
    }
}
