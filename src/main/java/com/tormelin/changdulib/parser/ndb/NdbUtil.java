package com.tormelin.changdulib.parser.ndb;

import android.content.Context;
import android.telephony.TelephonyManager;

/** Device facts sent with requests. */
public class NdbUtil {

    /** The SIM's subscriber id, or "" when it can not be read. */
    public static String getSubscriberId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getSubscriberId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }
}
