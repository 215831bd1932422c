package com.tormelin.zone.loder;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormelin.ApplicationInit;

/**
 * Whether the user asked to buy the next chapters of a book automatically (1) or not (0).
 */
public class AutoPayRecorder {
    private static final AutoPayRecorder INSTANCE = new AutoPayRecorder();

    public static AutoPayRecorder getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return ApplicationInit.appContext.getSharedPreferences("auto_pay", Context.MODE_PRIVATE);
    }

    public void setAutoPayState(String bookId, String siteId, int state) {
        prefs().edit().putInt(bookId + "_" + siteId, state).apply();
    }
}
