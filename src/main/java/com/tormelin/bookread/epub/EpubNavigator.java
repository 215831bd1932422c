package com.tormelin.bookread.epub;

import android.app.Activity;
import android.content.Intent;

import app.storage.StorageUtils;

import java.io.File;

/**
 * Opens EPUB chapters. A chapter missing from a sample book first needs the full book: the
 * recharge screen opens, and the chapter opens once it reports success.
 */
public class EpubNavigator {
    public static final int REQUEST_RECHARGE = 10020;

    public interface Callback {
        void run();
    }

    private static Callback pending;

    /** True if the chapter will be opened later through the callback. */
    public static boolean openChapter(Activity activity, EpubBook book, int index, Callback callback) {
        EpubChapter chapter = book.getChapter(index);
        if (chapter == null || book.getMetadata().isFull()
                || new File(StorageUtils.resolveFullPath("temp/" + book.getTempDirName() + chapter.getFileName())).exists()) {
            return false;
        }
        pending = callback;
        Intent intent = new Intent(activity, EpubRechargeActivity.class);
        intent.putExtra("BookId", book.getMetadata().getId());
        activity.startActivityForResult(intent, REQUEST_RECHARGE);
        return true;
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_RECHARGE) {
            return;
        }
        Callback callback = pending;
        pending = null;
        if (resultCode == Activity.RESULT_OK && callback != null) {
            callback.run();
        }
    }
}
