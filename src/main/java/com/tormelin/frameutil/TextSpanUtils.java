package com.tormelin.frameutil;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;

/** Spans of the pay panel's texts. */
public class TextSpanUtils {
    /** How {@link #buildSpan} lays a text out. */
    public static class SpanOptions {
        /** Index into {@link Layout.Alignment}: 0 normal, 1 opposite, 2 centre. */
        public int alignment;
    }

    /** The text in the colour; null gives "". */
    public static CharSequence applyColor(Context context, String text, int color) {
        SpannableString s = new SpannableString(text == null ? "" : text);
        s.setSpan(new ForegroundColorSpan(color), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    /** The text with the options' alignment; null gives "". */
    public static CharSequence buildSpan(String text, SpanOptions options) {
        SpannableString s = new SpannableString(text == null ? "" : text);
        s.setSpan(new AlignmentSpan.Standard(Layout.Alignment.values()[options.alignment]), 0, s.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return s;
    }
}
