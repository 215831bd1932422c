package com.tormelin.setting;

/**
 * The reading settings, as the reading task popup names them.
 */
public class ReadSettings {

    public static AppSettings getSettings() {
        return AppSettings.getInstance();
    }
}
