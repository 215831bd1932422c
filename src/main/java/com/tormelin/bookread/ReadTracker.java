package com.tormelin.bookread;

import android.content.Context;

import com.tormelin.ApplicationInit;

/** Adds up the time spent listening to books. */
public class ReadTracker {
    private static boolean listening;
    private static long startTime;

    public static void setListening(boolean value) {
        listening = value;
    }

    public static void onListenStart() {
        startTime = System.currentTimeMillis();
    }

    /** Adds the time since onListenStart to the total, if listening was going on. */
    public static void onListenStop() {
        if (!listening || startTime == 0) {
            return;
        }
        long spent = System.currentTimeMillis() - startTime;
        startTime = 0;
        android.content.SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences("listen_settings", Context.MODE_PRIVATE);
        prefs.edit().putLong("listen_time", prefs.getLong("listen_time", 0) + spent)
                .putString("last_play_date", new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date()))
                .apply();
    }
}
