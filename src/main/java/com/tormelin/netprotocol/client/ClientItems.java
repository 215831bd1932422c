package com.tormelin.netprotocol.client;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Helpers of the client-side item wrappers: copying a server item into its wrapper and marking a
 * search key in a text.
 */
final class ClientItems {
    private static final int KEY_COLOR = Color.parseColor("#F96AAB");

    private ClientItems() {
    }

    /**
     * Copies every instance field that the server item's class declares into the wrapper.
     */
    static <T> void copy(T from, T to, Class<T> type) {
        if (from == null) {
            return;
        }
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(to, field.get(from));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The text with each case-insensitive occurrence of the key coloured; the plain text when
     * there is no key.
     */
    static CharSequence mark(String text, String key) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(key)) {
            return text;
        }
        SpannableString result = new SpannableString(text);
        String lower = text.toLowerCase();
        String lowerKey = key.toLowerCase();
        for (int i = lower.indexOf(lowerKey); i >= 0; i = lower.indexOf(lowerKey, i + lowerKey.length())) {
            result.setSpan(new ForegroundColorSpan(KEY_COLOR), i, i + lowerKey.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }
}
