package com.tormelin.frameutil;

import java.util.Locale;

/** Price texts. */
public class PriceUtil {
    /** A numeric price with two decimals ("3" gives "3.00"); other text comes back as is, null as "". */
    public static String formatPrice(String price) {
        if (price == null) {
            return "";
        }
        try {
            return String.format(Locale.US, "%.2f", Double.parseDouble(price.trim()));
        } catch (NumberFormatException e) {
            return price;
        }
    }
}
