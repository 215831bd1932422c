package com.tormelin.bookread.epub;

/** Loading of EPUB chapters that may need to wait (for a purchase) before they open. */
public class EpubLoader {

    public interface Callback {
        /** The chapter may be opened now. */
        void onReady();
    }
}
