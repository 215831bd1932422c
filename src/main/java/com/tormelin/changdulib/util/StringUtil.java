/*
 * Null-safe text tests: isEmpty counts only null or zero length, isBlank also counts whitespace,
 * and isUrl checks the scheme prefix.
 */
package com.tormelin.changdulib.util;

/** Null-safe string tests. */
public class StringUtil {
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(CharSequence s) {
        return isEmpty(s);
    }

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(CharSequence s) {
        // Because trim drops characters up to the space character, " \t" counts as blank.
        return s == null || s.toString().trim().length() == 0;
    }

    public static boolean isUrl(String s) {
        return s != null && (s.startsWith("http://") || s.startsWith("https://"));
    }
}
