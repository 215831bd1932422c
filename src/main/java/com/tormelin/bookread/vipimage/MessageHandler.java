/*
 * Reports a chapter fetch on the main thread, hiding the waiting indicator either way. On failure
 * chapterIndex goes back to lastChapterIndex, because the fetch threads run after the index has
 * already moved.
 */
package com.tormelin.bookread.vipimage;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.tormelin.R;
import com.tormelin.content.model.ChapterResult;

/** Results of the chapter threads: 0 a chapter file to open (obj), 1 none, the index goes back. */
public class MessageHandler extends Handler {
    private final VipImage image;

    public MessageHandler(VipImage image) {
        super(Looper.getMainLooper());
        this.image = image;
    }

    @Override
    public void handleMessage(Message msg) {
        image.hideWaiting();
        if (msg.what == 0) {
            image.activityCallback.onChapterLoaded((ChapterResult) msg.obj);
        } else {
            image.chapterIndex = image.lastChapterIndex;
            Toast.makeText(image, R.string.vip_image_no_chapter, Toast.LENGTH_SHORT).show();
        }
    }
}
