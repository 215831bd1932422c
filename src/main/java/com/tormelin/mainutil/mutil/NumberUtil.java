package com.tormelin.mainutil.mutil;

/** Number parsing with defaults. */
public class NumberUtil {
    /** The text as an int, def when it is missing or not a number. */
    public static int parseInt(String text, int def) {
        try {
            return text == null ? def : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static int parseIntOrDefault(String text, int def) { return parseInt(text, def); }

    public static int toInt(String text) { return parseInt(text, 0); }

    public static long parseLong(String text, long def) {
        try {
            return text == null ? def : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** True for an optionally signed run of digits. */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("-?\\d+");
    }
}
