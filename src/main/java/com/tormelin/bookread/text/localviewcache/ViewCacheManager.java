/*
 * Static helpers for the reader's on-disk view caches: two cache directories fixed at class load,
 * recursive clearing either inline or on ThreadPools.EXECUTOR, and the JPEG path for a cache key.
 * MAX_CACHE_FILES is the cap that BitmapCacheSaveTask enforces on the bitmap directory after each
 * save.
 */
package com.tormelin.bookread.text.localviewcache;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.tormelin.bookshelf.BookPathUtil;
import com.tormelin.libutil.ThreadPools;

import java.io.File;

public class ViewCacheManager {
    public static final String CACHE_DIR = app.storage.StorageUtils.getOrCreateDir("/download/backup/bookviewcache");

    public static final String BITMAP_CACHE_DIR = app.storage.StorageUtils.getOrCreateDir("/download/backup/bookviewcachebitmap");

    /**
     * Most bitmap cache files kept after a save trims the directory.
     */
    public static final int MAX_CACHE_FILES = 5;

    /**
     * Deletes only files; directories, including the root, are left in place, so a clear empties
     * both cache trees but keeps their folders.
     */
    private static void deleteRecursive(File file) {
        if (file.isFile())  // 判断是否为文件
        {
            file.delete();  // 删除文件
        } else if (file.isDirectory())  // 否则如果它是一个目录
        {
            File[] files = file.listFiles();    // 声明目录下所有的文件 files[];
            if (files == null || files.length == 0) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                deleteRecursive(files[i]);  // 把每个文件用这个方法进行迭代
            }

        }
    }

    public static void clearCache() {
        File cacheDir = new File(CACHE_DIR);
        if(cacheDir.exists()) {
            deleteRecursive(cacheDir);
        }

        cacheDir = new File(BITMAP_CACHE_DIR);
        if(cacheDir.exists()) {
            deleteRecursive(cacheDir);
        }
    }

    public static void clearCacheAsync() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                clearCache();
                return null;
            }
        }.executeOnExecutor(ThreadPools.EXECUTOR);
    }

    /**
     * Uses key unless it is empty or "0", else fallbackKey, passed through
     * BookPathUtil.toFileName; e.g. key "0" and fallback "abc" name the file after "abc".
     */
    public static final String buildCacheFile(String key, String fallbackKey) {
        String cacheKey;
        if(!TextUtils.isEmpty(key) && !"0".equals(key)) {
            cacheKey = BookPathUtil.toFileName(key);
        } else if(!TextUtils.isEmpty(fallbackKey)) {
            cacheKey = BookPathUtil.toFileName(fallbackKey);
        } else {
            cacheKey = null;
        }

        File dir = new File(BITMAP_CACHE_DIR);

        // Recreate the directory in case it was removed since class load.
        if(!dir.exists()) {
            dir.mkdirs();
        }

        File dest = new File(dir, cacheKey);
        return dest.getAbsolutePath();
    }
}
