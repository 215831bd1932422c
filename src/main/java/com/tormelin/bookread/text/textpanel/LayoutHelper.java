package com.tormelin.bookread.text.textpanel;

/** Lays out a paragraph; the typesetter indents its first line when asked. */
public class LayoutHelper {

    public static LineLayout layout(TypesetBase typeset, StringBuffer text, int offset, boolean indent) {
        return typeset.wrapLine(text, offset, indent, 0);
    }
}
