package com.tormelin.bookread.text.textpanel;

import android.graphics.Paint;

/** Breaks paragraph text into lines for a page width. */
public interface Typesetter {
    Paint getPaint();

    int getWidth();

    int getSpaceWidth();

    void setCacheDisabled(boolean cacheDisabled);

    LineLayout layout(StringBuffer text, int offset);

    LineLayout layout(StringBuffer text, int offset, boolean indent);

    /** Lines of the text; the first line starts at startX, shifted right by headIndent. */
    LineLayout wrapLine(StringBuffer text, int startX, boolean indent, int headIndent);
}
