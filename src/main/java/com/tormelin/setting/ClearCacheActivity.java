package com.tormelin.setting;

import com.tormelin.ApplicationInit;
import com.tormelin.common.data.DrawablePulloverHolder;

import java.io.File;
import java.io.FileFilter;
import java.util.LinkedList;

import app.storage.StorageUtils;

/**
 * Clearing the caches: the folders to empty (server data and image caches), the filter of files
 * to delete, and what goes around each folder's deletion.
 */
public class ClearCacheActivity {

    public static LinkedList<String> getCachePath() {
        LinkedList<String> paths = new LinkedList<>();
        paths.add(StorageUtils.resolveFullPath("/temp"));
        paths.add(StorageUtils.resolveFullPath("/download/adv/img"));
        paths.add(ApplicationInit.appContext.getCacheDir().getAbsolutePath());
        return paths;
    }

    /**
     * Files under dir ending with one of the suffixes (all when null), except the names to keep
     * (none when null).
     */
    public static FileFilter getCacheFilter(String dir, final String[] suffixes, final String[] keep) {
        return new FileFilter() {
            @Override
            public boolean accept(File file) {
                String name = file.getName();
                if (keep != null) {
                    for (String kept : keep) {
                        if (name.equals(kept)) {
                            return false;
                        }
                    }
                }
                if (suffixes == null) {
                    return true;
                }
                for (String suffix : suffixes) {
                    if (name.endsWith(suffix)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    /** Images about to be deleted must not be served from memory either. */
    public static void beginDelete() {
        DrawablePulloverHolder.clearPulloverMemory();
    }

    /** Removes the folders the deletion left empty. */
    public static void endDelete() {
        for (String path : getCachePath()) {
            removeEmptyDirs(new File(path), false);
        }
    }

    private static void removeEmptyDirs(File dir, boolean removeSelf) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                removeEmptyDirs(child, true);
            }
        }
        String[] left = dir.list();
        if (removeSelf && left != null && left.length == 0) {
            dir.delete();
        }
    }
}
