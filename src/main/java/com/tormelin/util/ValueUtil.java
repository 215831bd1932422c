package com.tormelin.util;

/** Number and flag parsing of protocol values. */
public class ValueUtil {
    /** Flags and counts; see {@link com.tormelin.util.convert.BooleanUtil}. */
    public static class BooleanUtil {
        public static boolean isTrue(Object value) { return com.tormelin.util.convert.BooleanUtil.isTrue(value); }

        public static boolean toBoolean(Object value) { return isTrue(value); }

        public static int toInt(Object value) { return com.tormelin.util.convert.BooleanUtil.toInt(value); }
    }

    /** The text as a float, def when it is missing or not a number. */
    public static float parseFloat(String text, float def) {
        try {
            return text == null ? def : Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
