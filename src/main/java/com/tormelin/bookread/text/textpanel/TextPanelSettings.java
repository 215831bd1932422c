package com.tormelin.bookread.text.textpanel;

import com.tormelin.ApplicationInit;

/** Sizes of the text panel that do not depend on the book. */
public class TextPanelSettings {
    private static final TextPanelSettings INSTANCE = new TextPanelSettings();

    public static TextPanelSettings getInstance() {
        return INSTANCE;
    }

    /** Height of the chapter-name line drawn above the text: 24dp. */
    public float getContentOffset() {
        return 24 * ApplicationInit.appContext.getResources().getDisplayMetrics().density;
    }
}
