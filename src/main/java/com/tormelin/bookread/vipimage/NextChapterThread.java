package com.tormelin.bookread.vipimage;

import com.tormelin.content.model.ChapterResult;

/** Fetches the next online chapter (the index is already moved) and reports to the message handler. */
public class NextChapterThread extends Thread {
    private final VipImage image;
    private final boolean fromStart;

    public NextChapterThread(VipImage image, boolean fromStart) {
        this.image = image;
        this.fromStart = fromStart;
    }

    @Override
    public void run() {
        ChapterResult result = VipImage.fetchChapter(image, 1, fromStart, false);
        boolean ok = result != null && result.filePath != null;
        image.messageHandler.sendMessage(image.messageHandler.obtainMessage(ok ? 0 : 1, result));
    }
}
