package com.ralmetix.open;

import android.util.Log;

/**
 * Outcome of a payment, reported by the pay screens.
 */
public class PayOpenCallback {
    public static void notifyResult(int code, String message) {
        Log.i("PayOpenCallback", "pay result " + code + ": " + message);
    }
}
