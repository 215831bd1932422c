package com.tormelin.libutil;

import java.text.NumberFormat;
import java.util.Locale;

/** Number texts. */
public class NumberUtil {
    /** The number with grouping separators ("12345" gives "12,345") and the suffix; other text keeps its form. */
    public static String format(String number, String suffix) {
        String s;
        try {
            s = NumberFormat.getIntegerInstance(Locale.US).format(Long.parseLong(number.trim()));
        } catch (NumberFormatException e) {
            s = number;
        }
        return s + (suffix == null ? "" : suffix);
    }
}
