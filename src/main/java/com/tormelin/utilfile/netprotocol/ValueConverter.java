package com.tormelin.utilfile.netprotocol;

/**
 * Protocol text values as numbers and flags.
 */
public class ValueConverter {
    /** The number, or 0 when the text is not one. */
    public static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** "1" or "true" (any case). */
    public static boolean toBoolean(String value) {
        return value != null && (value.trim().equals("1") || value.trim().equalsIgnoreCase("true"));
    }
}
