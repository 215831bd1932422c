package com.tormelin.bookplayer;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormelin.tts.TtsInitializer;
import com.tormelin.tts.TtsVoice;

/** The listen settings: timer mode, wait state, speed, chosen voices, last listening day. */
public class AppFlags {
    private static SharedPreferences prefs;

    public static void init(Context context) {
        if (prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences("listen_settings", Context.MODE_PRIVATE);
        }
    }

    public static int getTimerMode() {
        return prefs.getInt("timer_mode", 0);
    }

    public static int getWaitState() {
        return prefs.getInt("wait_state", 0);
    }

    public static void setWaitState(int state) {
        prefs.edit().putInt("wait_state", state).apply();
    }

    public static int getSpeed() {
        return prefs.getInt("speed", 50);
    }

    public static void setSpeed(int speed) {
        prefs.edit().putInt("speed", speed).apply();
    }

    /** The speaker chosen for a voice type and code, or null. */
    public static String getVoiceKey(int typeCode, String code) {
        return prefs.getString("voice_" + typeCode + "_" + code, null);
    }

    /** The chosen engine voice, or null if none was chosen or it is gone. */
    public static TtsVoice getSavedVoice() {
        String name = prefs.getString("voice", null);
        for (TtsVoice voice : TtsInitializer.getVoices()) {
            if (voice.getName().equals(name)) {
                return voice;
            }
        }
        return null;
    }

    /** The last day listened (ReadTracker writes it), as yyyy-MM-dd, or null. */
    public static String getLastPlayDate() {
        return prefs == null ? null : prefs.getString("last_play_date", null);
    }
}
