package com.tormelin.frameutil;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Styled texts of the price and coin lines. */
public class SpanTextUtil {
    private static final Pattern NUMBER = Pattern.compile("\\d+(?:[.,]\\d+)*");

    /** How {@link #format} marks the numbers of a text. */
    public static class Config {
        /** Typeface style of the numbers (android.graphics.Typeface.BOLD etc.). */
        public int style;
        /** Size of the numbers relative to the text. */
        public float scale = 1f;
    }

    /** The text with its numbers in the config's style and size; null gives "". */
    public static CharSequence format(String text, Config config) {
        SpannableString s = new SpannableString(text == null ? "" : text);
        Matcher m = NUMBER.matcher(s);
        while (m.find()) {
            s.setSpan(new StyleSpan(config.style), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new RelativeSizeSpan(config.scale), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }

    /** The text in the colour. */
    public static CharSequence colorText(Context context, String text, int color) {
        SpannableString s = new SpannableString(text);
        s.setSpan(new ForegroundColorSpan(color), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    /** A former price: struck through. */
    public static CharSequence formatOriginPrice(String text) {
        SpannableString s = new SpannableString(text);
        s.setSpan(new StrikethroughSpan(), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }
}
