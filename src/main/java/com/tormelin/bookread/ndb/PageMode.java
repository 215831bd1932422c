package com.tormelin.bookread.ndb;

/** How a magazine page is shown: 1 whole screen (fit), otherwise page width with scrolling. */
public class PageMode {
    public int mode;

    public PageMode(int mode) {
        this.mode = mode;
    }

    public boolean isWholeScreen() {
        return mode == 1;
    }
}
