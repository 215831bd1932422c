package com.tormelin.util.convert;

import com.tormelin.netprotocol.ProtocolData;

/** Reads the flags and counts of protocol items, which arrive as numbers or number texts. */
public class BooleanUtil {
    /** True for a non-zero number, "true" or a non-zero number text. */
    public static boolean isTrue(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return "true".equalsIgnoreCase(String.valueOf(value).trim()) || toInt(value) != 0;
    }

    /** The value as an int; 0 when it is missing or not a number. */
    public static int toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? 0 : Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The item's link. */
    public static String getHref(ProtocolData.PortalItem_Style9 item) {
        return item.href;
    }
}
