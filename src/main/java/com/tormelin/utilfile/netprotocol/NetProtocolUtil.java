package com.tormelin.utilfile.netprotocol;

/**
 * Values of protocol fields.
 */
public class NetProtocolUtil {
    /** Protocol flags are 1 for true. */
    public static boolean toBoolean(int value) {
        return value == 1;
    }
}
