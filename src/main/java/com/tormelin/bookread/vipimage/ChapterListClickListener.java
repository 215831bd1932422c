package com.tormelin.bookread.vipimage;

import android.view.View;

/** Online books open their chapter list; local images just close the controls. */
public class ChapterListClickListener implements View.OnClickListener {
    private final VipImage image;

    public ChapterListClickListener(VipImage image) {
        this.image = image;
    }

    @Override
    public void onClick(View v) {
        if (image.isOnlineOrReadOnly() && image.bookId != null) {
            VipImage.openChapterList(image);
        } else {
            image.hideControls();
        }
    }
}
