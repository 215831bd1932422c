/*
 * Holds a static lookup from a view container to its views; the shown body returns null, so
 * callers receive no array.
 */
package com.tormelin.bookread.text.readfile;

import android.view.View;

public final class ViewArrayUtil {

    public static View[] getViews(ViewBasedPage.ViewContainer container) {
        return null;
    }
}
