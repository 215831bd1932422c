/*
 * Converts dip values to pixels by delegating to DensityUtil.
 */
package com.tormelin.mainutil.tutil;

import com.tormelin.util.DensityUtil;

/** Dip to pixels. */
public class DisplayUtils {
    public static int dpToPx(float dp) { return DensityUtil.dipToPx(dp); }
}
