package com.tormelin.common.view;

/** Shortcuts to the book cover styles of {@link BookCoverLayout}. */
public final class CoverStyle {

    public static final BookCoverLayout.CoverStyle DEFAULT = BookCoverLayout.CoverStyle.DEFAULT;
    public static final BookCoverLayout.CoverStyle LARGE = BookCoverLayout.CoverStyle.LARGE;

    /** The default cover art of the style. */
    public static int getCoverResId(BookCoverLayout.CoverStyle style) {
        return BookCoverLayout.CoverStyle.getDefaultCoverResId(style);
    }

    private CoverStyle() {
    }
}
