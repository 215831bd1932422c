package com.tormelin.setting;

import android.app.Activity;
import android.content.SharedPreferences;

import com.tormelin.ApplicationInit;

/**
 * The reading settings as the older screens use them: AppSettings (same stored values) plus the
 * spacing choices and colour options of the colour and font screens.
 */
public class SettingManager extends AppSettings {
    private static SettingManager instance;
    private final SharedPreferences prefs = AppSettings.getPreferences("setting_manager");

    private SettingManager() {
        super(ApplicationInit.appContext);
    }

    public static synchronized SettingManager getInstance() {
        if (instance == null) {
            instance = new SettingManager();
        }
        return instance;
    }

    /** Text size level; the size is level + 12 sp. */
    public int getTextSizeIndex() {
        return getFontSizeLevel();
    }

    public void setTextSizeIndex(int index) {
        setFontSize(index);
    }

    public int getSavedFontSize() {
        return getTextSizeIndex();
    }

    /** The size level the open pages were laid out with. */
    public int getAppliedFontSize() {
        return prefs.getInt("applied_text_size", getSavedFontSize());
    }

    public void setAppliedFontSize(int level) {
        prefs.edit().putInt("applied_text_size", level).apply();
    }

    /** Text size in sp. */
    @Override
    public int getFontSize() {
        return getTextSizeIndex() + 12;
    }

    /** Index into the v_spacing choices, from 1. */
    public int getVerticalSpacing() {
        return prefs.getInt("v_spacing", 1);
    }

    public void setVerticalSpacing(int spacing) {
        prefs.edit().putInt("v_spacing", spacing).apply();
    }

    /** Index into the h_spacing choices. */
    public int getHorizontalSpacing() {
        return prefs.getInt("h_spacing", 0);
    }

    public void setHorizontalSpacing(int spacing) {
        prefs.edit().putInt("h_spacing", spacing).apply();
    }

    public int getColor() {
        return getTextColor();
    }

    /** A preset colour and its index among the presets. */
    public void setColor(int color, int index) {
        setTextColor(color);
        prefs.edit().putInt("color_index", index).apply();
    }

    public void setCustomColorEnabled(boolean enabled) {
        prefs.edit().putBoolean("custom_color", enabled).apply();
    }

    /** Names of the extra colour options in use; null when an option is not set. */
    public String getFirstOption() {
        return prefs.getString("option_1", null);
    }

    public String getSecondOption() {
        return prefs.getString("option_2", null);
    }

    public String getThirdOption() {
        return prefs.getString("option_3", null);
    }

    /** The font chosen and what it cost (-1 for a free one). */
    public void setFontName(String fontName, int price) {
        setFontName(fontName);
        prefs.edit().putInt("font_price", price).apply();
    }

    /** Drops the cached page images, so the pages are drawn again with the new settings. */
    public void applySettings(Activity activity) {
        AppSettings.getInstance().release();
        setAppliedFontSize(getSavedFontSize());
    }
}
