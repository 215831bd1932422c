package com.tormelin.mainutil.mutil;

import android.content.Context;

import app.storage.StorageUtils;

/** The external storage and the app's folders on it. */
public class SdcardUtil {
    private static final String PREFS = "new_online_book_statu";
    private static final String KEY_STATUS = "has_load_online_books_status";

    public static boolean isAvailable() {
        return StorageUtils.isExternalStorageMounted();
    }

    /** Creates the app's storage folder when the storage is there; false when it cannot be made. */
    public static boolean createDirs(Context context, boolean available) {
        if (!available) {
            return false;
        }
        return new java.io.File(StorageUtils.ensureStorageDir()).isDirectory();
    }

    /**
     * Marks the starter books for the reader's gender as handled, so they are not asked for again.
     * This build ships no starter books.
     */
    public static boolean loadOnlineBooks(int gender) {
        com.tormelin.changdulib.constant.AppConstants.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putInt(KEY_STATUS, 1).apply();
        return true;
    }
}
