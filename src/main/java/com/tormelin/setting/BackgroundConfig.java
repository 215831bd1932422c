/*
 * Carries one background-and-text style (font, background image, layout mode, offsets, transform
 * points, spacing, shadow and alpha) and moves it between a config object and the AppSettings
 * singleton. applyConfig reads a config's fields and passes them to applyToSettings, which writes
 * them into AppSettings. fromSettings goes the other way and builds a fresh config from the
 * current settings. The mode is MODE_TILE or MODE_MATRIX, and the points and offsets arrays are
 * returned by their getters as array copies.
 */
package com.tormelin.setting;

import android.graphics.PointF;

import com.tormelin.ApplicationInit;
import com.tormelin.R;

/**
 * 背景及文字配置类
 */
public class BackgroundConfig {

    /**
     * 平铺
     */
    public static final int MODE_TILE = 1;
    /**
     * 变换矩阵
     */
    public static final int MODE_MATRIX = 2;

    /**
     * 左上角
     */
    public static final String MATRIX_LEFT_TOP = "matrix_left_top";
    /**
     * 右上角
     */
    public static final String MATRIX_RIGHT_TOP = "matrix_right_top";
    /**
     * 匹配顶部
     */
    public static final String MATRIX_MATCH_TOP = "matrix_match_top";

    public static final String REPEAT = "repeat";
    public static final String MIRROR = "mirror";
    public static final String STRETCH = "stretch";
    public static final String MATRIX = "matrix";

    //字体大小
    private int fontSize;
    //字体名字
    private String fontName;
    //字体路径
    private String fontPath;
    //字体url
    private String fontUrl;
    //模式 默认是平铺模式
    private int mode = MODE_TILE;
    //背景名字
    private String label;
    //背景id
    private String path;
    //字体样式
    private String textStyle;
    //透明度
    private int alpha;
    //字间距
    private int letterSpacing;
    //阴影
    private int shadowRadius;
    //阴影颜色
    private int shadowColor;
    //背景缩略图
    private String thumbnailUrl;
    //背景描述
    private String description;
    //类型
    private int gravity;


    //辅助字段
    private int lineCount;
    private int flags;
    private int offsetX;
    private int offsetY;
    private int spacing;
    private int rotation;
    private String backgroundImage;
    /**
     * Filled from a string resource of the app context when the object is built, so
     * ApplicationInit.appContext must already be set before any config is created, including the
     * one made inside fromSettings.
     */
    private String defaultText = ApplicationInit.appContext.getString(R.string.string_defaule);
    private long timestamp;
    /**
     * Starts as a two-element array of zeros; setOffsets ignores null, so this field is never
     * null.
     */
    private float[] offsets = new float[2];
    private PointF[] points = new PointF[2];

    {
        // The instance initializer runs on every construction, so each config gets its own two
        // PointF objects at (-99999, -99999) until setPoints swaps in another array.
        points[0] = new PointF(-99999f, -99999f);
        points[1] = new PointF(-99999f, -99999f);
    }

    /**
     * 应用字体背景配置
     *
     * @param config 字体背景配置
     */
    public static void applyConfig(BackgroundConfig config) {
        // A null config writes nothing, so AppSettings keeps its previous values.
        if (config == null) {
            return;
        }

        // getPath turns a null path into an empty string, so this route never hands null to
        // setBackgroundPath.
        String backgroundImage = config.getPath();
        int offsetX = config.getOffsetX();
        int mode = config.getMode();
        String fontName = config.getFontName();
        String fontUrl = config.getFontUrl();
        int fontSize = config.getFontSize();
        // Both getters return array copies, so AppSettings does not share the arrays with the
        // config; the PointF objects inside are still shared, because an array clone is shallow.
        PointF[] points = config.getPoints();
        float[] offsets = config.getOffsets();
        applyToSettings(backgroundImage, offsetX, mode, fontName, fontUrl, fontSize, points, offsets, config);
    }

    /**
     * 应用到AppSettings配置
     *
     * @param backgroundImage 背景图片路径
     */
    public static void applyToSettings(String backgroundImage, int offsetX, int mode, String fontName, String fontUrl, int fontSize, PointF points[], float[] offsets, BackgroundConfig config) {
        AppSettings settings = AppSettings.getInstance();
        settings.setBackgroundPath(backgroundImage);
        settings.setBackgroundMode(mode);
        settings.setFontName(fontName);
        settings.setFontUrl(fontUrl);
        settings.setFontSize(fontSize);
        // The default X offset is derived from the given offsetX by SettingAll and stored together
        // with it.
        int defaultBackgroundOffsetX = SettingAll.getDefaultOffsetX(offsetX);
        settings.setOffsetX(offsetX, defaultBackgroundOffsetX);
        settings.setPoints(points);
        settings.setOffsets(offsets);

        // With a null config, letter spacing, shadow radius, alpha and shadow color keep whatever
        // values AppSettings already had.
        if (config != null) {
            settings.setLetterSpacing(config.getLetterSpacing());
            settings.setShadowRadius(config.getShadowRadius());
            settings.setAlpha(config.getAlpha());
            settings.setShadowColor(config.getShadowColor());
        }
    }

    public static BackgroundConfig fromSettings() {
        AppSettings settings = AppSettings.getInstance();
        BackgroundConfig backgroundConfig = new BackgroundConfig();
        // Any stored mode other than 1 is read as MODE_MATRIX; for example, a stored 0 and a
        // stored 2 both give MODE_MATRIX.
        if (settings.getBackgroundMode() == 1) {
            backgroundConfig.setMode(MODE_TILE);
        } else {
            backgroundConfig.setMode(MODE_MATRIX);
        }
        backgroundConfig.setFontName(settings.getFontName());
        // setFontUrlAlt writes the same fontUrl field as setFontUrl.
        backgroundConfig.setFontUrlAlt(settings.getFontUrl());
        backgroundConfig.setFontSize(settings.getFontSize());
        backgroundConfig.setOffsetX(settings.getOffsetX());
        backgroundConfig.setOffsetY(settings.getOffsetY());
        backgroundConfig.setSpacing(settings.getSpacing());
        backgroundConfig.setDefaultText(settings.getDefaultText());
        backgroundConfig.setLineCount(settings.getLineCount());
        backgroundConfig.setRotation(settings.getRotation());
        backgroundConfig.setTextStyle(settings.getTextStyle());
        backgroundConfig.setBackgroundImage(settings.getBackgroundImage());
        backgroundConfig.setThumbnailUrl(settings.getThumbnailUrl());
        // setOffsets and setPoints ignore null, so if AppSettings returns null the new config
        // keeps its initial arrays.
        backgroundConfig.setOffsets(settings.getOffsets());
        backgroundConfig.setPoints(settings.getPoints());
        backgroundConfig.setLetterSpacing(settings.getLetterSpacing());
        backgroundConfig.setShadowRadius(settings.getShadowRadius());
        backgroundConfig.setAlpha(settings.getAlpha());
        backgroundConfig.setShadowColor(settings.getShadowColor());
        return backgroundConfig;
    }


    public int getShadowRadius() {
        return shadowRadius;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public int getRotation() {
        return rotation;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setFontUrl(String fontUrl) {
        this.fontUrl = fontUrl;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public void setFontUrlAlt(String fontUrl) {
        this.fontUrl = fontUrl;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTextStyle(String textStyle) {
        this.textStyle = textStyle;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setLetterSpacing(int letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPoints(PointF[] points) {
        // Null is ignored; any other array is kept by reference without copying, so later changes
        // the caller makes to it show through this config.
        if (points == null) {
            return;
        }
        this.points = points;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setOffsets(float[] offsets) {
        // Same rule as setPoints: null leaves the current array in place, and other arrays are
        // stored without copying.
        if (offsets == null) {
            return;
        }
        this.offsets = offsets;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    /**
     * The value passed as id is stored in path, which getPath and applyConfig read.
     */
    public void setPath(String id) {
        this.path = id;
    }

    public void setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getFontName() {
        return fontName;
    }

    public String getFontPath() {
        return fontPath;
    }

    public String getFontUrl() {
        return fontUrl;
    }

    public int getMode() {
        return mode;
    }

    public String getTextStyle() {
        return textStyle;
    }

    public int getAlpha() {
        return alpha;
    }

    public int getLetterSpacing() {
        return letterSpacing;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getLineCount() {
        return lineCount;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getGravity() {
        return gravity;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Each call returns a new array, but its PointF elements are the objects this config holds, so
     * changing one of them changes the config.
     */
    public PointF[] getPoints() {
        return this.points.clone();
    }

    public String getDescription() {
        return description;
    }

    public int getSpacing() {
        return spacing;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * Each call returns a fresh copy of the floats, so writing to the result leaves the config
     * unchanged.
     */
    public float[] getOffsets() {
        return this.offsets.clone();
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public String getDefaultText() {
        return defaultText;
    }

    /**
     * Never returns null; an unset path reads as the empty string.
     */
    public String getPath() {
        return path == null ? "" : path;
    }

    /**
     * Returns MODE_MATRIX (2); getModeTile below returns MODE_TILE (1).
     */
    public static int getModeMatrix() {
        return MODE_MATRIX;
    }

    public static int getModeTile() {
        return MODE_TILE;
    }
}
