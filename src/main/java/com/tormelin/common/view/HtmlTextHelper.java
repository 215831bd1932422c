package com.tormelin.common.view;

import android.content.Context;
import android.widget.TextView;

import com.tormelin.zone.personal.SimpleUrlSpan;

/** Shows HTML in text views of the form views. */
public class HtmlTextHelper {

    public static void setHtmlText(Context context, TextView view, String html) {
        view.setText(HtmlWrapper.fromHtml(context, html));
    }

    public static void setHtmlText(Context context, TextView view, String html, SimpleUrlSpan.OnUrlClickListener listener) {
        HtmlWrapper.setHtmlText(context, view, html, listener, -1);
    }

    public static void setLinkedHtml(Context context, TextView view, String html, SimpleUrlSpan.OnUrlClickListener listener) {
        HtmlWrapper.setHtmlText(context, view, html, listener, -1);
    }

    /** Links are shown only when a listener is given; without one the HTML is plain styled text. */
    public static void display(Context context, TextView view, String html, SimpleUrlSpan.OnUrlClickListener listener) {
        if (listener == null) {
            setHtmlText(context, view, html);
        } else {
            setHtmlText(context, view, html, listener);
        }
    }
}
