package com.tormelin.bookread.text.textpanel;

/** Lays out a paragraph, indenting its first line by two ideographic spaces when asked. */
public class LayoutHelper {

    public static LineLayout layout(TypesetBase typeset, StringBuffer text, int offset, boolean indent) {
        int headIndent = indent ? (int) (typeset.getPaint().measureText("\u3000") * 2) : 0;
        return typeset.wrapLine(text, offset, indent, headIndent);
    }
}
