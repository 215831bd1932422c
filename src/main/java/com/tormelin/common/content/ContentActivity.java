package com.tormelin.common.content;

import com.tormelin.BaseActivity;

/** Base of the screens that show book content (notes, bookmarks, chapters). */
public class ContentActivity extends BaseActivity {
    /** Set when the screen keeps its own colours rather than the theme's. */
    public boolean fixedStyle;

    /** Whether the screen shows the batch-download button; content screens do unless they say otherwise. */
    public boolean canShowDownloadButton() {
        return true;
    }
}
