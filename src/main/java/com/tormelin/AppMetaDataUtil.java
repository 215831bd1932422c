/*
 * Reads manifest meta-data values and the app's version code and name from PackageManager.
 * getMetaData and getMetaDataTrimmed both pass into getMetaDataWithPrefix with no caller prefix.
 * That method strips an optional caller prefix, then the fixed PREFIX, and then trims the result.
 * A failed package lookup is printed, and the method falls back to an empty string or to zero.
 */
package com.tormelin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;

public class AppMetaDataUtil {

    private static final String PREFIX = "prefix_";

    public static String getMetaData(Context context, String key) {
        return getMetaDataTrimmed(context, key);
    }

    public static String getMetaDataTrimmed(Context context, String key) {
        return getMetaDataWithPrefix(context, key, null);
    }

    /**
     * A missing key, or no meta-data at all, gives "". Example: a stored value "abc_prefix_x "
     * with prefix " abc_" trims the prefix to "abc_", which leaves "prefix_x ". Removing PREFIX
     * then leaves "x ", and trim returns "x".
     */
    public static String getMetaDataWithPrefix(Context context, String key, String prefix) {
        String packageName = context.getPackageName();

        String value = "";
        ApplicationInfo app;
        try {
            app = context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            if (app.metaData != null && app.metaData.containsKey(key)) {
                Object objValue = app.metaData.get(key);
                // String.valueOf turns non-string meta-data such as integers or booleans into
                // their text, and it turns a null stored value into the text "null".
                value = String.valueOf(objValue);

                if (prefix != null) {
                    prefix = prefix.trim();
                }

                if (!TextUtils.isEmpty(prefix) && value.startsWith(prefix)) {
                    value = value.substring(prefix.length());
                }

                // Only one leading PREFIX is removed, and only after the caller's prefix, so the
                // order of the two checks matters.
                if (value.startsWith(PREFIX)) {
                    value = value.substring(PREFIX.length());
                }
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        if (value == null) {
            return "";
        }
        return value.trim();
    }

    public static int getVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo pInfo2 = manager.getPackageInfo(context.getPackageName(), 0);
            // versionCode stays 0 when the package lookup throws.
            versionCode = pInfo2.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        String versionName = "";
        try {
            PackageInfo pInfo2 = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo2.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        if (versionName == null) {
            return "";
        }
        return versionName;
    }
}
