package com.tormelin.changdulib.readfile;

/** A page's text with the chapter offset of each of its characters. */
public class ContentIndex {
    private final CharSequence text;
    private final long startOffset;
    public final long endOffset;

    public ContentIndex(CharSequence text, long startOffset, long endOffset) {
        this.text = text;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    public CharSequence getText() {
        return text;
    }

    public int length() {
        return text.length();
    }

    /** The chapter offset of the character at index, at most endOffset. */
    public long getOffset(int index) {
        return Math.min(startOffset + index, endOffset);
    }
}
