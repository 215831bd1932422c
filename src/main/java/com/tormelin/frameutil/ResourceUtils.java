/*
 * Forwards boolean resource look-ups unchanged to ResourceUtil.getBoolean.
 */
package com.tormelin.frameutil;

/** Boolean resource look-up. */
public class ResourceUtils {
    public static boolean getBoolean(int resId) { return ResourceUtil.getBoolean(resId); }
}
