/*
 * Holds reader and display settings in the private "setting" preferences, through a lazily created
 * singleton bound to the application context. Each getter reads its key on every call with a fixed
 * default. Each setter writes with apply, so the disk write is asynchronous but the next read sees
 * the value. Many getters are aliases of another getter, so one key feeds all of them. A decoded
 * page bitmap and a background drawable are cached in fields and rebuilt on next use after release
 * or a background setter clears them.
 */
package com.tormelin.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.R;

/**
 * The reading and display settings, kept in the "setting" preferences. Margins and spacings are
 * in dp; text size is a level, the size being level + 12 sp. A null style name (bold, italic,
 * underline) means the style is off.
 */
public class AppSettings {
    private static final String PREFS = "setting";
    private static final int BASE_TEXT_SIZE = 12;
    private static AppSettings instance;

    /** Every n-th chapter gets a mark in the state banner, when marks are shown. */
    public int chapterMarkInterval = 10;
    /**
     * Unlike the stored settings, these fields live only in memory and go back to their initial
     * values in a new process.
     */
    public boolean showChapterMark;
    /** Gap between a drop cap and its text, px. */
    public float dropCapGap = 8;

    private final SharedPreferences prefs;
    /**
     * Filled lazily by getPageBitmap and getBackgroundDrawable; null means build on the next call.
     */
    private Bitmap pageBitmap;
    private Drawable backgroundDrawable;

    protected AppSettings(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls create one instance; ApplicationInit.appContext
     * must already be set.
     */
    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings(ApplicationInit.appContext);
        }
        return instance;
    }

    public static AppSettings getSettings() {
        return getInstance();
    }

    /**
     * Opens any other named preferences file of the app, not the settings file.
     */
    public static SharedPreferences getPreferences(String name) {
        return ApplicationInit.appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Image pages need the memory of the cached page images, so they are dropped first. */
    public static void initImageViewMode() {
        getInstance().release();
    }

    /**
     * SharedPreferences returns the default when the key is absent, and throws ClassCastException
     * when the key was stored with another type.
     */
    private int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    private boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    private String getString(String key) {
        return prefs.getString(key, null);
    }

    /**
     * Each put opens its own editor and applies it, so several puts are separate writes.
     */
    private void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    private void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    private void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** Drops the cached page bitmap and background. */
    public void release() {
        // Only drops the references; the next getter call decodes or builds again.
        pageBitmap = null;
        backgroundDrawable = null;
    }

    // Text

    public int getFontSizeLevel() {
        // Default level 6, which getTextSizeSetting turns into 18 sp.
        return getInt("text_size", 6);
    }

    /**
     * This getter and the three below all return the level, so getTextSize is a level, not a size.
     */
    public int getFontSizeIndex() {
        return getFontSizeLevel();
    }

    public int getTextSizeLevel() {
        return getFontSizeLevel();
    }

    public int getTextSize() {
        return getFontSizeLevel();
    }

    public int getFontSize() {
        return getFontSizeLevel();
    }

    public void setFontSize(int level) {
        put("text_size", level);
        // Clearing the caches here makes the page bitmap decode again after a size change.
        release();
    }

    /** Text size in px. */
    public float getTextSizeSetting() {
        // Example: level 6 with a scaledDensity of 2 gives (6 + 12) × 2 = 36 px; scaledDensity
        // also includes the user's font scale.
        return (getFontSizeLevel() + BASE_TEXT_SIZE) * ApplicationInit.appContext.getResources().getDisplayMetrics().scaledDensity;
    }

    public Paint.FontMetrics getFontMetrics() {
        // A fresh Paint with only the size set, so the metrics are those of the default typeface,
        // not the chosen font.
        Paint paint = new Paint();
        paint.setTextSize(getTextSizeSetting());
        return paint.getFontMetrics();
    }

    public int getTextColor() {
        return getInt("text_color", 0xFF333333);
    }

    public void setTextColor(int color) {
        put("text_color", color);
    }

    public String getFontName() {
        return getString("font_name");
    }

    public void setFontName(String fontName) {
        put("font_name", fontName);
    }

    public String getFontFace() {
        return getFontName();
    }

    /** Never null: the reader's page loader compares it; "" is the default typeface. */
    public String getTypefaceName() {
        // Both a null and an empty font_name give "".
        return TextUtils.isEmpty(getFontName()) ? "" : getFontName();
    }

    public String getFontStyle() {
        return getFontName();
    }

    public String getFontUrl() {
        return getString("font_url");
    }

    public void setFontUrl(String fontUrl) {
        put("font_url", fontUrl);
    }

    public void setCustomFont(boolean custom) {
        put("custom_font", custom);
    }

    public String getTextStyle() {
        return getString("text_style");
    }

    public String getBold() {
        return getString("bold");
    }

    public String getBoldStyle() {
        return getBold();
    }

    public String getItalicStyle() {
        return getString("italic");
    }

    public String getUnderline() {
        return getString("underline");
    }

    public String getUnderlineStyle() {
        return getUnderline();
    }

    public int getLetterSpacing() {
        return getInt("letter_spacing", 0);
    }

    public void setLetterSpacing(int spacing) {
        put("letter_spacing", spacing);
    }

    /**
     * Word spacing has no key of its own and returns letter_spacing.
     */
    public int getWordSpacing() {
        return getLetterSpacing();
    }

    public int getSpaceWidthSetting() {
        return getInt("space_width", 0);
    }

    public int getShadowRadius() {
        return getInt("shadow_radius", 0);
    }

    public void setShadowRadius(int radius) {
        put("shadow_radius", radius);
    }

    public int getShadowColor() {
        return getInt("shadow_color", 0);
    }

    public void setShadowColor(int color) {
        put("shadow_color", color);
    }

    public int getAlpha() {
        return getInt("alpha", 255);
    }

    public void setAlpha(int alpha) {
        put("alpha", alpha);
    }

    public int getHighlightColor() {
        return getInt("highlight_color", 0x5533B5E5);
    }

    public int getDividerColor() {
        return getInt("divider_color", 0x33000000);
    }

    public int getLineColor() {
        return getDividerColor();
    }

    public int getDropCapBgColor() {
        return getInt("drop_cap_bg", 0xFFE0D6C2);
    }

    public int getDropCapTextColor() {
        // Drop caps use the text colour, so setTextColor changes both.
        return getTextColor();
    }

    public String getDefaultText() {
        return getString("default_text");
    }

    /** Keeps the chapter states the server sent with the last purchase or preview. */
    public void setStatues(String statues) {
        // Stored under the key "statues"; a renamed key would not find values saved earlier.
        put("statues", statues);
    }

    public boolean isReadLanguageSwitched() {
        return getBoolean("read_language_switched", false);
    }

    // Layout

    public int getLineSpacing() {
        return getInt("line_spacing", 10);
    }

    public int getParagraphSpacing() {
        return getInt("paragraph_spacing", 12);
    }

    public int getParagraphPadding() {
        return getParagraphSpacing();
    }

    public int getTitleSpacing() {
        return getInt("title_spacing", 20);
    }

    public int getSpacing() {
        return getLineSpacing();
    }

    public int getLineCount() {
        return getInt("line_count", 0);
    }

    public int getExtraSpacing() {
        return getInt("extra_spacing", 0);
    }

    public boolean isExtraSpacingEnabled() {
        // Any non-zero value counts as enabled, negative ones too.
        return getExtraSpacing() != 0;
    }

    public int getParagraphMode() {
        return getInt("paragraph_mode", 0);
    }

    /** 1 indents the first line of each paragraph by two characters. */
    public int getParagraphIndentMode() {
        return getInt("paragraph_indent", 1);
    }

    /** 0 also typesets the blank space at the bottom of a page. */
    public int getBottomTypesetMode() {
        return getInt("bottom_typeset", 0);
    }

    public int getLeftMargin() {
        return getInt("left_margin", 16);
    }

    public int getRightMargin() {
        return getInt("right_margin", 16);
    }

    public int getTopMargin() {
        return getInt("top_margin", 20);
    }

    public int getBottomMargin() {
        return getInt("bottom_margin", 20);
    }

    public int getBottomSpacing() {
        return getInt("bottom_spacing", 0);
    }

    public int getScrollMargin() {
        return getInt("scroll_margin", 0);
    }

    public int getOffsetX() {
        return getInt("offset_x", 0);
    }

    /** Stores the offset, or the default one when none is given (below 0). */
    public void setOffsetX(int offsetX, int defaultOffsetX) {
        // Example: setOffsetX(-1, 24) stores 24 and setOffsetX(0, 24) stores 0; only a negative
        // offset takes the default.
        put("offset_x", offsetX < 0 ? defaultOffsetX : offsetX);
    }

    public int getOffsetY() {
        return getInt("offset_y", 0);
    }

    public int getRotation() {
        return getInt("rotation", 0);
    }

    public float[] getOffsets() {
        float[] offsets = new float[2];
        offsets[0] = prefs.getFloat("offsets_0", 0);
        offsets[1] = prefs.getFloat("offsets_1", 0);
        return offsets;
    }

    public void setOffsets(float[] offsets) {
        // Arrays shorter than two are ignored, and elements past the second are not stored.
        if (offsets != null && offsets.length > 1) {
            prefs.edit().putFloat("offsets_0", offsets[0]).putFloat("offsets_1", offsets[1]).apply();
        }
    }

    public PointF[] getPoints() {
        PointF[] points = new PointF[2];
        for (int n = 0; n < 2; n++) {
            // Keys point_x0, point_y0, point_x1 and point_y1; a coordinate never stored comes back
            // as -99999 rather than 0.
            points[n] = new PointF(prefs.getFloat("point_x" + n, -99999f), prefs.getFloat("point_y" + n, -99999f));
        }
        return points;
    }

    public void setPoints(PointF[] points) {
        if (points == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        // Stores at most two points, all in one apply; a null element leaves that point's stored
        // keys as they were.
        for (int n = 0; n < 2 && n < points.length; n++) {
            if (points[n] != null) {
                editor.putFloat("point_x" + n, points[n].x).putFloat("point_y" + n, points[n].y);
            }
        }
        editor.apply();
    }

    /** 0 plain pages, 1 pages with the decoration frame. */
    public int getLayoutMode() {
        return getInt("layout_mode", 0);
    }

    public boolean isDecorationEnabled() {
        return getBoolean("decoration", true);
    }

    public boolean isOverlayEnabled() {
        return getBoolean("overlay", false);
    }

    public int getNavigationBarPosition() {
        return getInt("nav_bar_position", 0);
    }

    public boolean isPaddingNotch() {
        return getBoolean("padding_notch", true);
    }

    public int getNotchMode() {
        return getInt("notch_mode", 1);
    }

    // Paging

    /** 0 pages, 1 continuous scroll, 2 chapter by chapter. */
    public int getPageMode() {
        return getInt("page_mode", 0);
    }

    /** 1 reads local text files as plain text pages, 0 by their format. */
    public int getReadMode() {
        return getInt("read_mode", 0);
    }

    public boolean isFullScreen() {
        return getBoolean("full_screen", true);
    }

    /** 0 day theme, 1 night theme. */
    public int getTheme() {
        // Derived from day_mode; there is no theme key.
        return isDayMode() ? 0 : 1;
    }

    /** Index of the font in use (0 the system font), changes whenever the font does. */
    public int getFont() {
        // The value is the String hashCode of the font name, or 0 when no name is stored.
        String name = getFontName();
        return name == null ? 0 : name.hashCode();
    }

    public int getDisplayMode() {
        return getInt("display_mode", 0);
    }

    /** 0 slides pages, other values animate a page curl or none. */
    public int getFlipMode() {
        return getInt("flip_mode", 0);
    }

    public int getTurnPageType() {
        return getFlipMode();
    }

    public int getTurnMode() {
        return getFlipMode();
    }

    public boolean isAnimationDisabled() {
        return getBoolean("animation_disabled", false);
    }

    public Bitmap getPageBitmap() {
        if (pageBitmap == null) {
            // Decoded once and shared until release; when decoding returns null, the next call
            // tries again.
            pageBitmap = BitmapFactory.decodeResource(ApplicationInit.appContext.getResources(), R.drawable.page_turn_center_bg);
        }
        return pageBitmap;
    }

    // Background and colours

    public boolean isDayMode() {
        return getBoolean("day_mode", true);
    }

    public boolean isNightMode() {
        // Reads the same day_mode key, default true, so the two are always opposite.
        return !isDayMode();
    }

    public int getBackgroundColor() {
        return getInt("background_color", 0xFFF5EFE0);
    }

    public int getFadeColor() {
        return getBackgroundColor();
    }

    public boolean isFadeEnabled() {
        return getBoolean("fade", true);
    }

    /** 0 colour, 1 tiled image, 2 image by matrix. */
    public int getBackgroundMode() {
        return getInt("background_mode", 0);
    }

    public void setBackgroundMode(int mode) {
        put("background_mode", mode);
        // Clearing the cached drawable makes getBackgroundDrawable rebuild it with the new mode;
        // setBackgroundPath does the same for the path.
        backgroundDrawable = null;
    }

    public String getBackgroundPath() {
        return getString("background_path");
    }

    public void setBackgroundPath(String path) {
        put("background_path", path);
        backgroundDrawable = null;
    }

    public String getBackgroundImage() {
        return getBackgroundPath();
    }

    public String getBackgroundName() {
        String path = getBackgroundPath();
        // Returns the text after the last '/'; a path without '/' comes back whole, because
        // lastIndexOf gives -1 and substring starts at 0.
        return path == null ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public String getThumbnailUrl() {
        return getString("thumbnail_url");
    }

    /** The background image file, or the background colour when there is none. */
    public Drawable getBackgroundDrawable(Context context) {
        if (backgroundDrawable == null) {
            // Mode 0 or an empty path skips decoding, and a file that fails to decode also gives
            // null, so the colour is used. Example: mode 1 with a missing file yields a
            // ColorDrawable of background_color.
            Bitmap bitmap = getBackgroundMode() == 0 || TextUtils.isEmpty(getBackgroundPath())
                    ? null : BitmapFactory.decodeFile(getBackgroundPath());
            // The result is kept until setBackgroundMode, setBackgroundPath or release clears it,
            // so the context only matters when the drawable is built.
            backgroundDrawable = bitmap != null ? new BitmapDrawable(context.getResources(), bitmap)
                    : new ColorDrawable(getBackgroundColor());
        }
        return backgroundDrawable;
    }

    // Screen, power and lists

    public void setScreenSet(int flag) {
        put("screen_set", flag);
    }

    public int getPowerMode() {
        return getInt("power_mode", 0);
    }

    public boolean isPowerServiceDisabled() {
        return getBoolean("power_service_disabled", false);
    }

    public int getSortType() {
        return getInt("sort_type", 0);
    }

    public int getSortOrder() {
        return getInt("sort_order", 0);
    }

    public int getFileOrder() {
        return getInt("file_order", 0);
    }

    public int getSortMode() {
        return getInt("sort_mode", 0);
    }

    public void setSortMode(int mode) {
        put("sort_mode", mode);
    }

    public int getFolderSiteMode() {
        return getInt("folder_site_mode", 0);
    }

    public void setFolderSiteMode(int mode) {
        put("folder_site_mode", mode);
    }
}
