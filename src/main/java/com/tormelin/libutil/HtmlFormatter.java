package com.tormelin.libutil;

import android.text.TextUtils;

/** Html snippets of the pay policy texts. */
public class HtmlFormatter {
    /** Plain text line breaks as html breaks; null gives "". */
    public static String format(String text) {
        return text == null ? "" : text.replace("\r\n", "<br>").replace("\n", "<br>");
    }

    /** A link with the label to the url; just the label when there is no url. */
    public static String formatPair(String label, String url) {
        if (TextUtils.isEmpty(url)) {
            return TextUtils.htmlEncode(label == null ? "" : label);
        }
        return "<a href=\"" + TextUtils.htmlEncode(url) + "\">" + TextUtils.htmlEncode(label == null ? "" : label) + "</a>";
    }
}
