package com.tormelin.frameutil;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Coloured texts of the ad-reward lines. */
public class StyledTextHelper {
    private static final Pattern NUMBER = Pattern.compile("\\d+");

    /**
     * The whole text in the colour, with the typeface style (Typeface.BOLD etc.) and, when sizeSp is
     * positive, that size in sp.
     */
    public static CharSequence buildColoredText(Context context, String text, float sizeSp, int color, int style) {
        SpannableString s = new SpannableString(text == null ? "" : text);
        s.setSpan(new ForegroundColorSpan(color), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new StyleSpan(style), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (sizeSp > 0) {
            float sizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp,
                    context.getResources().getDisplayMetrics());
            s.setSpan(new AbsoluteSizeSpan(Math.round(sizePx), false), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }

    /** The text with its numbers in the colour. */
    public static CharSequence buildHighlightedText(Context context, String text, int color) {
        SpannableString s = new SpannableString(text == null ? "" : text);
        Matcher m = NUMBER.matcher(s);
        while (m.find()) {
            s.setSpan(new ForegroundColorSpan(color), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }
}
