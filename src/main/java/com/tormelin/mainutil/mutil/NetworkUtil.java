/*
 * Answers connectivity questions from the ConnectivityManager of the application context.
 */
package com.tormelin.mainutil.mutil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tormelin.changdulib.constant.AppConstants;

/** Network state of the device. */
public class NetworkUtil {
    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) AppConstants.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager gives null, which both checks below treat as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /** True when the active connection is Wi-Fi. */
    public static boolean isWifi() {
        NetworkInfo info = activeNetwork();
        // Both connected and of type Wi-Fi are required.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The same check as isWifi.
     */
    public static boolean isWifiConnected() { return isWifi(); }
}
