package com.tormelin.changdulib.readfile;

/**
 * One paragraph of a chapter. type tells how it is shown (0 author's words, 1 author's link,
 * 3 separator picture, 4 pay panel, 6 shop goods, 7 ad panel, others plain text); data holds the
 * item behind it.
 */
public class ParagraphInfo {

    /** The author's words after the chapter. */
    public static class ChapterSplitInfo {
        public String text;
    }

    /** A link the author recommends. */
    public static class ChapterAdInfo {
        public String text;
    }

    public int type = 2;
    /** The paragraph's index in the chapter. */
    public int position;
    public Object data;
    private String content;
    private int startPosition;
    private int endPosition;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }
}
