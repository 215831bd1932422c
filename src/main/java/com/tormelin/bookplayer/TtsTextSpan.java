package com.tormelin.bookplayer;

/**
 * The text being spoken and where it comes from: the page object it was taken from and the text.
 * Char positions of the engine map to ranges in it.
 */
public class TtsTextSpan {

    /** A position in the span: the page it lies on (null when none) and the char offset. */
    public static class Range {
        public Object value;
        public int offset;
    }

    private Object source;
    private String text;

    public void reset() {
        source = null;
        text = null;
    }

    public void attach(Object source, String text) {
        this.source = source;
        this.text = text;
    }

    public Object getSource() {
        return source;
    }

    public String getText() {
        return text;
    }

    /** Sets range to char position of the text; outside the text its value is null. */
    public void setPosition(Range range, int position) {
        boolean inside = text != null && position >= 0 && position <= text.length();
        range.value = inside ? source : null;
        range.offset = inside ? position : -1;
    }
}
