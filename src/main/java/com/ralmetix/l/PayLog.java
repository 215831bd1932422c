package com.ralmetix.l;

import android.util.Log;

/**
 * Log of the pay module.
 */
public class PayLog {
    public static void e(String msg) {
        Log.e("PayLog", msg);
    }
}
