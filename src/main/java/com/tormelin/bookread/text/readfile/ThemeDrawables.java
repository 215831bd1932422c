/*
 * Builds flat background drawables whose colour depends on day or night mode, reading the setting
 * anew on every call. Each passes a zero stroke width and zero border colour, so only the fill and
 * corner shape show.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.tormelin.setting.AppSettings;
import com.tormelin.widgets.ColorHelper;
import com.tormelin.widgets.DrawableFactory;

/**
 * 按日间/夜间模式生成背景 Drawable
 */
public class ThemeDrawables {

    public static Drawable createPanelBackground(Context context, int radius) {
        final boolean isDayMode = AppSettings.getInstance().isDayMode();
        // Day mode fills with black at 0.06 alpha; night mode uses a fixed ARGB colour string.
        int bgColor = isDayMode ? ColorHelper.withAlpha(Color.BLACK, 0.06f) : Color.parseColor("#cc5c5c5c");
        int borderColor = 0;
        return DrawableFactory.getStrokeDrawable(context,
                bgColor,
                borderColor,
                0,
                radius);
    }

    public static Drawable createTintBackground(Context context, int radius) {
        int color;
        float alpha;
        final boolean isDayMode = AppSettings.getInstance().isDayMode();
        // Day and night each pick a base colour and an alpha that ColorHelper.withAlpha combines;
        // createCornerBackground repeats the same choice but takes per-corner radii.
        if (isDayMode) {
            color = Color.BLACK;
            alpha = 0.04f;
        } else {
            color = Color.parseColor("#5c5c5c");
            alpha = 0.2f;
        }

        return DrawableFactory.getStrokeDrawable(context,
                ColorHelper.withAlpha(color, alpha),
                0,
                0,
                radius);
    }

    public static Drawable createCornerBackground(Context context, float[] radiis) {
        int color;
        float alpha;
        final boolean isDayMode = AppSettings.getInstance().isDayMode();
        if (isDayMode) {
            color = Color.BLACK;
            alpha = 0.04f;
        } else {
            color = Color.parseColor("#5c5c5c");
            alpha = 0.2f;
        }
        return DrawableFactory.getCornerDrawable(context,
                ColorHelper.withAlpha(color, alpha),
                0,
                0,
                radiis);
    }

    /**
     * Only the first and third radius pairs of the array get the radius; the other corners stay
     * square.
     */
    public static Drawable createRedBackground(Context context, int radius) {
        final boolean isDayMode = AppSettings.getInstance().isDayMode();
        return DrawableFactory.getCornerDrawable(context,
                Color.parseColor(isDayMode ? "#FF2E43" : "#621017"),
                0,
                0,
                new float[]{radius, radius, 0, 0, radius, radius, 0, 0});
    }
}
