package com.tormelin.frameutil;

/** Drops repeated taps; see {@link ScreenFrame}. */
public class ClickUtil {
    /** False when the key acted less than intervalMs ago. */
    public static boolean isClickAllowed(int key, int intervalMs) { return ScreenFrame.checkState(key, intervalMs); }
}
