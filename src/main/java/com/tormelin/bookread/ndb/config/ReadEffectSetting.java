/*
 * Reads and writes two integer indexes in a private preferences file named "read_effect". Both
 * read as 0 until something is saved.
 */
package com.tormelin.bookread.ndb.config;

import android.content.Context;
import android.content.SharedPreferences;

/** The chosen page-turn effect and scroll mode, kept in the app's preferences. */
public class ReadEffectSetting {
    private final SharedPreferences prefs;

    public ReadEffectSetting(Context context) {
        // The application context is used so this object holds no reference to a short-lived
        // activity.
        prefs = context.getApplicationContext().getSharedPreferences("read_effect", Context.MODE_PRIVATE);
    }

    public int getEffectIndex() {
        return prefs.getInt("effect", 0);
    }

    public void setEffectIndex(int index) {
        // apply writes to disk later, but the new value is returned by getEffectIndex at once.
        prefs.edit().putInt("effect", index).apply();
    }

    public int getScrollModeIndex() {
        return prefs.getInt("scroll_mode", 0);
    }

    public void setScrollModeIndex(int index) {
        // Same as the effect index: a read right after this call already sees the new value.
        prefs.edit().putInt("scroll_mode", index).apply();
    }
}
