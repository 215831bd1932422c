/*
 * Static helpers over one private SharedPreferences file, opened once when the class loads from
 * the application context. The file holds a splash-ad string and a choice-play flag that starts
 * true and can only be switched off. The class also formats today's date.
 */
package com.tormelin.mainutil.mutil;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormelin.ApplicationInit;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AppPrefs {
    private AppPrefs() {

    }
    private static String PREFS_NAME = "sp_name";
    /**
     * This runs during class initialization, so ApplicationInit.appContext must already be set
     * before any member here is first used.
     */
    private static SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    private static String KEY_SPLASH_AD = "splash_ad";
    private static String KEY_CHOICE_PLAY = "choice_play";

    //当天日期 格式：yyyy/MM/dd
    public static String getTodayDate() {
        // Formats as zero-padded year/month/day in the device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        Calendar cal = Calendar.getInstance();
        String todayDate = formatter.format(cal.getTime());
        return todayDate;
    }

    //广告
    public static String getSplashAd() {
        // Returns an empty string until setSplashAd has stored a value.
        return prefs.getString(KEY_SPLASH_AD, "");
    }

    /**
     * 是否显示精选宝典P
     */
    public static boolean isChoicePlayEnabled() {
        return prefs.getBoolean(KEY_CHOICE_PLAY, true);
    }


    /**
     * 精选宝典 是否显示P 标识
     */
    public static void disableChoicePlay() {
        // apply() writes in the background, and nothing in this class sets the flag back to true.
        prefs.edit().putBoolean(KEY_CHOICE_PLAY, false).apply();
    }

    public static void setSplashAd(String ad) {
        prefs.edit().putString(KEY_SPLASH_AD, ad).apply();
    }
}
