/*
 * Forwards to StringUtil.isEmpty, so whitespace-only text is not empty.
 */
package com.tormelin.changdulib.util;

/** Null-safe string test. */
public class TextHelper {
    public static boolean isEmpty(CharSequence s) { return StringUtil.isEmpty(s); }
}
