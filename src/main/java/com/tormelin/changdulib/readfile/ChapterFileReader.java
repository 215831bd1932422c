package com.tormelin.changdulib.readfile;

/** A chapter reader that hands out paragraphs: the chapter's lines, then its extra items. */
public abstract class ChapterFileReader extends PagedFileReader {

    /** The next paragraph, or null at the end. */
    public abstract ParagraphInfo readParagraph();

    /** The index of the paragraph holding the offset. */
    public abstract int getIndexOfOffset(long offset);
}
