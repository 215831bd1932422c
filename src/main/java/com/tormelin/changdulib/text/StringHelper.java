/*
 * Forwards the emptiness test to StringUtil in the util package.
 */
package com.tormelin.changdulib.text;

/** Null-safe string test. */
public class StringHelper {
    public static boolean isEmpty(CharSequence s) { return com.tormelin.changdulib.util.StringUtil.isEmpty(s); }
}
