package com.tormelin.bookread.text.textpanel;

/** Facts shared by the laid-out pages: the top offset of their text and the reading direction. */
public class PageMetrics {
    private static final PageMetrics INSTANCE = new PageMetrics();
    private boolean reversed;

    public static PageMetrics getInstance() {
        return INSTANCE;
    }

    /** Space above the first line: the reader's top margin. */
    public float getTopOffset() {
        return ReaderMargins.topMargin;
    }

    public boolean isReversed() {
        return reversed;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }
}
