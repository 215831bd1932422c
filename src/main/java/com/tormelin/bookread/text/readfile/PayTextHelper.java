/*
 * Supplies pay text for a PayActions callback and returns an empty string for any argument,
 * including null.
 */
package com.tormelin.bookread.text.readfile;

public final class PayTextHelper {
    public static String getPayText(RechargePanel.PayActions payActions) {
        return "";
    }
}
