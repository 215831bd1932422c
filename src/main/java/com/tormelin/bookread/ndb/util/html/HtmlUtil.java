package com.tormelin.bookread.ndb.util.html;

/** Short form of HtmlUtils.parseHtml for task texts. */
public class HtmlUtil {

    public static CharSequence parseHtml(String text) {
        return HtmlUtils.parseHtml(text);
    }
}
