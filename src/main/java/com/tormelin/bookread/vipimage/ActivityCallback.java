package com.tormelin.bookread.vipimage;

import com.tormelin.content.model.ChapterResult;

/** Told when a chapter of the image reader has been fetched. */
public interface ActivityCallback {
    void onChapterLoaded(ChapterResult result);
}
