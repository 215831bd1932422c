package com.tormelin.bookread.vipimage;

import android.content.Intent;

import com.tormelin.content.model.ChapterResult;

/** Opens a fetched chapter's file in a new image reader with the same book extras and closes this one. */
public class PageCallback implements ActivityCallback {
    private final VipImage image;

    public PageCallback(VipImage image) {
        this.image = image;
    }

    @Override
    public void onChapterLoaded(ChapterResult result) {
        open(image, result.filePath);
    }

    static void open(VipImage image, String path) {
        Intent intent = new Intent(image, VipImage.class);
        if (image.extras != null) {
            intent.putExtras(image.extras);
        }
        intent.putExtra("absolutePath", path);
        intent.putExtra("chapterIndex", image.chapterIndex);
        VipImage.setKeepBitmap(image, true);
        image.startActivity(intent);
        VipImage.setExiting(image, true);
        image.finish();
    }
}
