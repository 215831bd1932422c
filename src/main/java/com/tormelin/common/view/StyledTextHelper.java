/*
 * Parses an HTML string into styled text and treats null as an empty string.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.text.Html;

public class StyledTextHelper {

    public static CharSequence fromHtml(Context context, String html) {
        return Html.fromHtml(html == null ? "" : html);
    }
}
