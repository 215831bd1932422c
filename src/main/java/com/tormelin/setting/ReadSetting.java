package com.tormelin.setting;

/**
 * The reading settings, as the reader pages name them.
 */
public class ReadSetting {

    public static AppSettings getInstance() {
        return AppSettings.getInstance();
    }
}
