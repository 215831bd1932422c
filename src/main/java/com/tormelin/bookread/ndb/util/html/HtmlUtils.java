package com.tormelin.bookread.ndb.util.html;

import android.text.Html;
import android.text.Spanned;

/** Html text of the server's pages as styled text. */
public class HtmlUtils {

    public static Spanned fromHtml(String html) {
        return fromHtml(html, null, null);
    }

    public static Spanned fromHtml(String html, Html.ImageGetter imageGetter, Html.TagHandler tagHandler) {
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY, imageGetter, tagHandler);
    }

    /** Like fromHtml, for text whose own tags the handler takes. */
    public static Spanned fromHtmlWithTags(String html, Html.ImageGetter imageGetter, Html.TagHandler tagHandler) {
        return fromHtml(html, imageGetter, tagHandler);
    }

    /** The text without its tags, entities resolved. */
    public static CharSequence stripHtml(String html) {
        return fromHtml(html).toString().trim();
    }

    /** Text that may hold tags: styled when it does, else as it is. */
    public static CharSequence parseHtml(String text) {
        return text != null && text.contains("<") ? fromHtml(text) : text;
    }
}
