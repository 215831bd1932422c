package com.tormelin.bookread.text.textpanel;

/** Heights taken from the page by the reader's panels. */
public class PanelMetrics {

    /** The status bar inset at the top of a full-screen page. */
    public static int getTopOffset() {
        return ReaderMargins.getInsets()[1];
    }
}
