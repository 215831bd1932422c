package com.tormelin.bookread.ndb.parser.html;

import android.text.Html;
import android.text.Spanned;

import com.tormelin.bookread.ndb.util.html.HtmlUtils;

/** Builds html for text views. */
public class HtmlFormatter {

    public static Spanned fromHtml(String html, Html.ImageGetter imageGetter, Html.TagHandler tagHandler) {
        return HtmlUtils.fromHtml(html, imageGetter, tagHandler);
    }

    /** Plain text line breaks as html breaks. */
    public static String format(String text) {
        return text == null ? "" : text.replace("\r\n", "\n").replace("\n", "<br>");
    }

    /** A link with the label to the address. */
    public static String formatPair(String label, String url) {
        return "<a href=\"" + url + "\">" + Html.escapeHtml(label) + "</a>";
    }
}
