package com.ralmetix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.ralmetix.app.PayActivity;
import com.ralmetix.app.WebViewActivity;

/**
 * Preferences, device checks and page opening of the pay module.
 */
public class PayUtils {
    private static final String PREFS = "ipay_prefs";

    private static SharedPreferences prefs() {
        return AppContextHolder.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getPreference(String key) {
        return prefs().getString(key, "");
    }

    public static void saveString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * A value the pay module stored, e.g. pay_num: the amount of the last payment.
     */
    public static String getConfigValue(String key) {
        return prefs().getString(key, "");
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Opens the URL in the browser.
     */
    public static void openUrl(String url, Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens the URL in the pay web page.
     */
    public static void openPage(String url, Activity activity) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    /**
     * Counts the uses of a pay channel.
     */
    public static void recordChannelUse(String channelId, int count) {
        String key = "channel_use_" + channelId;
        prefs().edit().putInt(key, prefs().getInt(key, 0) + count).apply();
    }

    /**
     * Keeps the amount of the last payment (pay_num) and the total paid per channel type.
     */
    public static void recordPayMoney(PayActivity activity, int channelType, double money) {
        String key = "pay_total_" + channelType;
        prefs().edit().putString("pay_num", String.valueOf(money))
                .putFloat(key, prefs().getFloat(key, 0f) + (float) money).apply();
    }

    /**
     * Keeps the server's quick recharge default: the channel and the amount.
     */
    public static void setQuickRecharge(Context context, int channel, double defaultMoney) {
        prefs().edit().putInt("quick_recharge_channel", channel)
                .putString("quick_recharge_money", String.valueOf(defaultMoney)).apply();
    }

    /**
     * Keeps the least amount a quick recharge may take.
     */
    public static void setLeastMoney(Context context, String leastMoney) {
        prefs().edit().putString("least_money", leastMoney).apply();
    }
}
