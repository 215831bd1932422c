package com.tormelin.common;

/** Timing of view updates. */
public class ViewUtil {
    /** Milliseconds of one display frame at 60 Hz. */
    private static final long FRAME_MS = 16;

    /** A post delay of the given number of display frames. */
    public static long getPostDelay(int frames) { return frames * FRAME_MS; }
}
