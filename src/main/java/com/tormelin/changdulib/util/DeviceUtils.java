package com.tormelin.changdulib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.UUID;

/** Telephony and device identity. */
public class DeviceUtils {
    private static final String PREFS = "device_utils";
    private static final String KEY_UNIQUE_ID = "unique_id";

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** True when the device has a phone radio. */
    public static boolean isTelephonyAvailable(Context context) {
        TelephonyManager tm = telephony(context);
        return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /** Starts (events LISTEN_*) or stops (LISTEN_NONE) delivering phone state to the listener. */
    public static void listenPhoneState(Context context, PhoneStateListener listener, int events) {
        TelephonyManager tm = telephony(context);
        if (tm != null && listener != null) {
            try {
                tm.listen(listener, events);
            } catch (SecurityException e) {
                LogUtil.warn(e);
            }
        }
    }

    /** The SIM's operator code (MCC+MNC), null without telephony. */
    public static String getSimOperator(Context context) {
        TelephonyManager tm = telephony(context);
        return tm == null ? null : tm.getSimOperator();
    }

    /** The device's Android id. */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** A random id made on first use and kept in the app's preferences. */
    public static synchronized String getUniqueId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_UNIQUE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UNIQUE_ID, id).apply();
        }
        return id;
    }
}
