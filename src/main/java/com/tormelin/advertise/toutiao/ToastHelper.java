/*
 * Shows a short toast through the application context, so the caller's activity is not held by it.
 */
package com.tormelin.advertise.toutiao;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static void show(Context context, String text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
