package com.tormelin.bookread.text.readfile;

import com.tormelin.bookread.text.textpanel.TypesetBase;

/** The lock notice that opens a chapter not bought yet, shown as a paragraph. */
public class ChapterLockParagraph extends TextParagraph {
    private final int paddingTop;

    public ChapterLockParagraph(StringBuffer text, TypesetBase typeset, int paddingTop) {
        super(text, typeset);
        this.paddingTop = paddingTop;
    }

    public ChapterLockParagraph(ChapterLockParagraph other) {
        super(other);
        this.paddingTop = other.paddingTop;
    }

    @Override
    public float layout(float left, float top, int measuredHeight) {
        return super.layout(left, top + paddingTop, measuredHeight);
    }
}
