/*
 * Copies a named app database into the external cache directory when storage is mounted, returning
 * the copy's path.
 */
package com.tormelin.bookshelf;

import android.content.Context;

import com.tormelin.changdulib.StorageState;
import com.tormelin.utilfile.file.FileUtil;

import java.io.File;

/** 书架数据库相关 工具类 */
public class BookShelfDbUtils {

    public static String copyDatabaseToExternal(Context context, String name) {
        if (isSdCardAvailable()) {
            File file = context.getDatabasePath(name);
            String exterDir = context.getExternalCacheDir().getAbsolutePath() + File.separator + name;

            FileUtil.copyFile(file.getPath(), exterDir);

            // Success is judged by the target file existing afterwards; an unmounted card or a
            // missing copy gives null.
            if (new File(exterDir).exists())
                return exterDir;
        }

        return null;
    }

    public final static boolean isSdCardAvailable()
    {
        return StorageState.getInstance().isSdCardMounted();
    }
}
