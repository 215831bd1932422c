package com.tormelin.common.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.zone.style.StyleDrawableObserver;

/**
 * Turns text with HTML markup and {@code <img>} tags into styled text. Images already in the
 * pullover's memory cache are shown inline; the others are left out.
 */
public class ImageTextParser {

    public static CharSequence parse(String content, final IDrawablePullover pullover, StyleDrawableObserver observer) {
        if (content == null) {
            return "";
        }
        return Html.fromHtml(content, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Bitmap bitmap = pullover != null ? pullover.getFromMemory(source) : null;
                if (bitmap == null) {
                    return null;
                }
                Drawable d = new BitmapDrawable(bitmap);
                d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                return d;
            }
        }, null);
    }
}
