/*
 * Picks a vertical text alignment from the locale's language and turns AppSettings font metrics
 * into a line height and top and bottom offsets that match it. Thai uses the full top-to-bottom
 * box, Japanese and Chinese a centred variant, and every other language the ascent and descent. A
 * locale forced through setLocale overrides the app locale for all of these until null is set
 * again.
 */
package com.tormelin.setting;

import android.graphics.Paint;

import androidx.annotation.IntDef;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.LocaleManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

public class TextLayoutUtil {

    /**
     * getOffset returns this only when AppSettings has a thumbnail URL; otherwise it returns 0.
     */
    public static final float OFFSET_RATIO = -0.3f;

    public static final int ALIGN_BOTTOM = 2;
    public static final int ALIGN_MIDDLE = 1;
    public static final int ALIGN_TOP = 0;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ALIGN_BOTTOM, ALIGN_MIDDLE, ALIGN_TOP})
    public @interface AlignMode {
    }

    private static Locale locale;

    /**
     * 获取对齐模式
     */
    @AlignMode
    public static int getAlignMode() {
        Locale locale = getLocale();
        if ("th".equals(locale.getLanguage())) {
            return ALIGN_BOTTOM;
        }
        if ("ja".equals(locale.getLanguage()) || "zh".equals(locale.getLanguage())) {
            return ALIGN_MIDDLE;
        }
        return ALIGN_TOP;
    }

    /**
     * 获取行距
     */
    public static float getLineHeight() {
        Paint.FontMetrics metrics = AppSettings.getInstance().getFontMetrics();
        @AlignMode
        int align = getAlignMode();

        float result;
        if (align == ALIGN_BOTTOM) {
            // Thai uses the full box; for example, top -30 and bottom 8 give 38.
            result = metrics.bottom - metrics.top;
        } else {
            if (align == ALIGN_MIDDLE) {
                AppSettings.getInstance().getExtraSpacing();
            }
            // Ascent is negative, so this gives a positive height; for example, ascent -28 and
            // descent 7 give 35.
            result = metrics.descent - metrics.ascent;
        }
        return result;
    }

    /**
     * 获取当前设置下的偏移
     */
    public static float getDefaultOffset() {
        return getOffset(AppSettings.getInstance());
    }

    public static float getOffset(AppSettings settings) {
        return settings.getThumbnailUrl() == null ? 0 : OFFSET_RATIO;
    }

    /**
     * 获取顶部偏移
     */
    public static float getAscentOffset() {
        Paint.FontMetrics metrics = AppSettings.getInstance().getFontMetrics();
        @AlignMode
        int align = getAlignMode();

        float offset;
        if (align == ALIGN_BOTTOM) {
            offset = metrics.top;
        } else if (align == ALIGN_MIDDLE) {
            // Half the descent minus the extra spacing; for example, descent 8 and extra spacing 2
            // give 2.
            offset = metrics.descent / 2 - AppSettings.getInstance().getExtraSpacing();
        } else {
            offset = metrics.ascent;
        }
        return offset;
    }

    /**
     * 获取底部偏移
     */
    public static float getDescentOffset() {
        Paint.FontMetrics metrics = AppSettings.getInstance().getFontMetrics();
        @AlignMode
        int align = getAlignMode();

        float offset;
        if (align == ALIGN_BOTTOM) {
            offset = metrics.bottom;
        } else if (align == ALIGN_MIDDLE) {
            // The middle mode keeps only half the descent below the baseline, so a descent of 8
            // gives 4.
            offset = metrics.descent / 2;
        } else {
            offset = metrics.descent;
        }
        return offset;
    }

    public static Locale getLocale() {
        // Without a forced locale, the app locale from LocaleManager is read on every call.
        return locale == null ? LocaleManager.getAppLocale(ApplicationInit.appContext) : locale;
    }

    /**
     * 强制设置语言
     *
     * @param locale 语言，null 表示不用强制，跟随整体
     */
    public static void setLocale(Locale locale) {
        TextLayoutUtil.locale = locale;
    }
}
