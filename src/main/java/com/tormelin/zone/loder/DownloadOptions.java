package com.tormelin.zone.loder;

/**
 * The choices of the chapter download panel.
 */
public class DownloadOptions {

    /** A choice: type 0 downloads all free chapters, other types buy and download a batch. */
    public static class Option {
        public final int type;
        public final String title;

        public Option(int type, String title) {
            this.type = type;
            this.title = title;
        }
    }
}
