package com.tormelin.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.bookread.text.readfile.ViewBasedPage;
import com.tormelin.zone.personal.SimpleUrlSpan;

/** Turns server HTML into styled text with clickable links, or into a page for a web view. */
public class HtmlWrapper {

    /** Sets a loaded bitmap on the view and tells the listener the load is over. */
    public static void bindBitmap(ImageView view, Bitmap bitmap, ViewBasedPage.Recyclable listener) {
        if (view != null && bitmap != null) {
            view.setImageBitmap(bitmap);
        }
        if (listener != null) {
            listener.recycle();
        }
    }

    /** A whole page around an HTML fragment, with {@code padding} px of space at the sides. */
    public static String wrapHtml(String html, int padding) {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/></head>"
                + "<body style=\"margin:0;padding:0 " + padding + "px;word-wrap:break-word;\">"
                + (html == null ? "" : html) + "</body></html>";
    }

    public static SpannableStringBuilder fromHtml(Context context, String html) {
        return new SpannableStringBuilder(Html.fromHtml(html == null ? "" : html));
    }

    public static SpannableString toSpannable(Context context, SpannableStringBuilder text) {
        return new SpannableString(text);
    }

    /**
     * The HTML as text whose links are {@link SimpleUrlSpan}s reporting to {@code listener};
     * a {@code linkColor} of -1 keeps the text view's link colour.
     */
    public static SpannableStringBuilder wrapHtml(Context context, CharSequence html,
                                                  SimpleUrlSpan.OnUrlClickListener listener, int linkColor, boolean clickable) {
        SpannableStringBuilder text = fromHtml(context, html == null ? null : html.toString());
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            if (clickable) {
                SimpleUrlSpan link = new SimpleUrlSpan(span.getURL());
                link.setOnUrlClickListener(listener);
                text.setSpan(link, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (linkColor != -1) {
                text.setSpan(new ForegroundColorSpan(linkColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }

    /** Shows the HTML in the view with clickable links. */
    public static void setHtmlText(Context context, TextView view, CharSequence html,
                                   SimpleUrlSpan.OnUrlClickListener listener, int linkColor) {
        view.setText(wrapHtml(context, html, listener, linkColor, true));
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
