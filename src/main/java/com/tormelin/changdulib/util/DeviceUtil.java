package com.tormelin.changdulib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tormelin.changdulib.constant.AppConstants;

import java.io.File;
import java.io.IOException;

/** Device-level settings kept in the app's preferences, and device and file helpers. */
public class DeviceUtil {
    private static final String PREFS = "device_util";
    private static final String KEY_APP_MODE = "app_mode";
    private static final String KEY_USER_TOKEN = "user_token";
    private static final String KEY_SYNC_ENABLED = "sync_enabled";
    /** Manifest meta-data holding the distribution channel. */
    private static final String CHANNEL_META = "UMENG_CHANNEL";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        return prefs(AppConstants.getContext());
    }

    public static String getDeviceId(Context context) {
        return DeviceUtils.getDeviceId(context);
    }

    /** The distribution channel from the manifest meta-data, null when absent. */
    public static String getChannelId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object channel = info.metaData == null ? null : info.metaData.get(CHANNEL_META);
            return channel == null ? null : String.valueOf(channel);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void setAppMode(int mode) {
        prefs().edit().putInt(KEY_APP_MODE, mode).apply();
    }

    /** The app mode set by {@link #setAppMode(int)}, 0 before any. */
    public static int getIntSetting() {
        return prefs().getInt(KEY_APP_MODE, 0);
    }

    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static void saveUserToken(String token, Context context) {
        prefs(context).edit().putString(KEY_USER_TOKEN, token).apply();
    }

    /** Allows or stops syncing reading records with the server. */
    public static void setNetworkEnabled(boolean enabled, Context context) {
        prefs(context).edit().putBoolean(KEY_SYNC_ENABLED, enabled).apply();
    }

    public static String getCacheRoot() {
        return AppConstants.getContext().getCacheDir().getAbsolutePath();
    }

    public static void copyFile(Context context, String src, String dest) throws IOException {
        IoUtil.copyFile(new File(src), new File(dest));
    }

    /** The text with every character that a file name cannot hold replaced by '_'. */
    public static String toSafeString(String source) {
        return source == null ? null : source.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
    }

    /** The text without a leading byte-order mark and white space. */
    public static String stripSpecialPrefix(String src) {
        if (src == null) {
            return null;
        }
        String s = src.startsWith("\uFEFF") ? src.substring(1) : src;
        return s.trim();
    }

    /** Removes the backslashes that escape '_' and '%'. */
    public static String unescapeText(String text) {
        return text == null ? null : text.replaceAll("\\\\([_%])", "$1");
    }

    /** True for a host given as an IP address or with a port, which is reached over plain http. */
    public static boolean requiresHttp(String host) {
        return host != null && (host.contains(":") || host.matches("\\d+(\\.\\d+){3}(/.*)?"));
    }
}
