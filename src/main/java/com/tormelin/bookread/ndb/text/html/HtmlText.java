package com.tormelin.bookread.ndb.text.html;

import com.tormelin.bookread.ndb.util.html.HtmlUtils;

/** Html of a book introduction as text. */
public class HtmlText {

    public static CharSequence parse(String html) {
        return HtmlUtils.fromHtml(html);
    }
}
