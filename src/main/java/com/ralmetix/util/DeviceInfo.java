/*
 * Returns the device's ANDROID_ID, or empty text when there is none; AppContextHolder must be set
 * first.
 */
package com.ralmetix.util;

import android.provider.Settings;

/**
 * Device identity sent with pay orders.
 */
public class DeviceInfo {
    public static String getDeviceId() {
        String id = Settings.Secure.getString(AppContextHolder.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
