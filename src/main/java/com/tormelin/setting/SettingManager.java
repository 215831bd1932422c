package com.tormelin.setting;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * The text settings of the colour and font screens. Size, colour, font and power mode are the
 * ones in AppSettings; the spacing choices and colour options are kept beside them.
 */
public class SettingManager {
    private static SettingManager instance;
    private final SharedPreferences prefs = AppSettings.getPreferences("setting_manager");

    public static synchronized SettingManager getInstance() {
        if (instance == null) {
            instance = new SettingManager();
        }
        return instance;
    }

    private AppSettings settings() {
        return AppSettings.getInstance();
    }

    /** Text size level; the size is level + 12 sp. */
    public int getTextSizeIndex() {
        return settings().getFontSizeLevel();
    }

    public void setTextSizeIndex(int index) {
        settings().setFontSize(index);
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
    public int getFontSize() {
        return getTextSizeIndex() + 12;
    }

    public int getLineSpacing() {
        return settings().getLineSpacing();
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
        return settings().getTextColor();
    }

    /** A preset colour and its index among the presets. */
    public void setColor(int color, int index) {
        settings().setTextColor(color);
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

    public String getFontName() {
        return settings().getFontName();
    }

    /** The font chosen and what it cost (-1 for a free one). */
    public void setFontName(String fontName, int price) {
        settings().setFontName(fontName);
        prefs.edit().putInt("font_price", price).apply();
    }

    public int getPowerMode() {
        return settings().getPowerMode();
    }

    /** Drops the cached page images, so the pages are drawn again with the new settings. */
    public void applySettings(Activity activity) {
        settings().release();
        setAppliedFontSize(getSavedFontSize());
    }
}
