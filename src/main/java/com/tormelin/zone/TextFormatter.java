package com.tormelin.zone;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.tormelin.R;

/**
 * Text of the store lists.
 */
public class TextFormatter {

    /**
     * Shows html in view with its images (the coin marks of prices) drawn as the coin icon, size
     * pixels square.
     */
    public static void formatCoinText(TextView view, CharSequence html, final int size) {
        final Drawable coin = view.getResources().getDrawable(R.drawable.coin_icon);
        coin.setBounds(0, 0, size, size);
        view.setText(Html.fromHtml(String.valueOf(html), new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                return coin;
            }
        }, null));
    }
}
