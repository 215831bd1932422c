package com.tormelin.bookread.text;

import java.util.ArrayList;

/** Told when a chapter's text starts loading, when its lines are read (null on failure) or cancelled. */
public interface ChapterLoadListener {

    default void onLoadStart() {
    }

    void onChaptersLoaded(ArrayList<String> lines);

    void onLoadCancelled();
}
