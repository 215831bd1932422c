package com.tormelin.bookread.text.readfile;

import com.tormelin.bookread.text.textpanel.TypesetBase;

/** A paragraph of plain text made outside a chapter file. */
public class SimpleTextParagraph extends TextParagraph {

    public SimpleTextParagraph(StringBuffer text, TypesetBase typeset) {
        super(text, typeset);
    }
}
