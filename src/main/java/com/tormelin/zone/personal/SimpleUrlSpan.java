/*
 * Wraps one url in a clickable text span: a click passes that url and the clicked view to whatever
 * listener was set afterwards. The link draws in the paint's link color, without underline.
 */
package com.tormelin.zone.personal;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link in text that hands its url to a listener when clicked.
 */
public class SimpleUrlSpan extends ClickableSpan {
    private final String url;
    private OnUrlClickListener listener;

    public interface OnUrlClickListener {
        void onClick(String url, View view);
    }

    public SimpleUrlSpan(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setOnUrlClickListener(OnUrlClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        // With no listener set, a click does nothing.
        if (listener != null) {
            listener.onClick(url, widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
