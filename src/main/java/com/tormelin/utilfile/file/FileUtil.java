package com.tormelin.utilfile.file;

import android.content.Context;

import com.tormelin.browser.filebrowser.ProfileUpdateTask;
import com.tormelin.changdulib.util.IoUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * File helpers of the file browser and the storage code. Folder listings are cached until the folder
 * changes or {@link #clearCache()}; a running listing or delete can be stopped with {@link #cancelOperation()}.
 */
public class FileUtil {
    private static final Map<String, File[]> listCache = new HashMap<String, File[]>();
    private static final Map<String, Long> listTimes = new HashMap<String, Long>();
    private static volatile boolean running;
    private static volatile boolean cancelled;

    /** Folders first, then by name ignoring case. */
    private static final Comparator<File> NAME_ORDER = new Comparator<File>() {
        @Override
        public int compare(File a, File b) {
            if (a.isDirectory() != b.isDirectory()) {
                return a.isDirectory() ? -1 : 1;
            }
            return a.getName().compareToIgnoreCase(b.getName());
        }
    };

    public static boolean isOperationRunning() {
        return running;
    }

    public static void cancelOperation() {
        cancelled = true;
    }

    public static synchronized void clearCache() {
        listCache.clear();
        listTimes.clear();
    }

    private static synchronized File[] list(File dir) {
        String key = dir.getAbsolutePath();
        File[] files = listCache.get(key);
        Long time = listTimes.get(key);
        if (files == null || time == null || time != dir.lastModified()) {
            files = dir.listFiles();
            if (files == null) {
                return new File[0];
            }
            listCache.put(key, files);
            listTimes.put(key, dir.lastModified());
        }
        return files;
    }

    /** The entries of dir that the filter accepts (all when it is null), optionally in name order. */
    public static File[] listFilesFiltered(File dir, FileFilter filter, boolean autoSort) {
        running = true;
        cancelled = false;
        try {
            ArrayList<File> result = new ArrayList<File>();
            for (File f : list(dir)) {
                if (cancelled) {
                    break;
                }
                if (filter == null || filter.accept(f)) {
                    result.add(f);
                }
            }
            File[] files = result.toArray(new File[result.size()]);
            if (autoSort) {
                Arrays.sort(files, NAME_ORDER);
            }
            return files;
        } finally {
            running = false;
        }
    }

    /** As listFilesFiltered, keeping folders and the files whose names end with one of the extensions. */
    public static File[] listFilesWithExtensions(File dir, FileFilter filter, boolean autoSort, String[] extensions) {
        ArrayList<File> result = new ArrayList<File>();
        for (File f : listFilesFiltered(dir, filter, autoSort)) {
            if (f.isDirectory() || hasExtension(f.getName(), extensions)) {
                result.add(f);
            }
        }
        return result.toArray(new File[result.size()]);
    }

    /** The entries of dir that the filter accepts, in name order. */
    public static File[] listFilesWithTask(File dir, FileFilter filter, ProfileUpdateTask task) {
        return listFilesFiltered(dir, filter, true);
    }

    /** The files of dir whose names end with the extension, ignoring case. */
    public static ArrayList<File> listFiles(File dir, String extension) {
        ArrayList<File> result = new ArrayList<File>();
        for (File f : list(dir)) {
            if (f.isFile() && hasExtension(f.getName(), new String[]{extension})) {
                result.add(f);
            }
        }
        return result;
    }

    private static boolean hasExtension(String name, String[] extensions) {
        String lower = name.toLowerCase();
        for (String ext : extensions) {
            if (ext != null && lower.endsWith(ext.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean delete(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean deleteDir(File dir) { return delete(dir); }

    public static boolean deleteFile(File file) { return delete(file); }

    public static boolean deleteFile(String path) { return delete(new File(path)); }

    /** Deletes below dir the files that filter accepts (all when null) and exclude does not; stops when cancelled. */
    public static void deleteFiles(File dir, FileFilter filter, FileFilter exclude) {
        running = true;
        cancelled = false;
        try {
            deleteMatching(dir, filter, exclude);
        } finally {
            running = false;
        }
    }

    private static void deleteMatching(File dir, FileFilter filter, FileFilter exclude) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (cancelled) {
                return;
            }
            if (f.isDirectory()) {
                deleteMatching(f, filter, exclude);
            } else if ((filter == null || filter.accept(f)) && (exclude == null || !exclude.accept(f))) {
                f.delete();
            }
        }
    }

    /** Deletes the files below dir last modified more than maxAgeMillis ago. */
    public static void deleteOlderThan(File dir, long maxAgeMillis) throws IOException {
        if (!dir.isDirectory()) {
            throw new IOException("not a folder: " + dir);
        }
        final long limit = System.currentTimeMillis() - maxAgeMillis;
        deleteFiles(dir, new FileFilter() {
            @Override
            public boolean accept(File f) {
                return f.lastModified() < limit;
            }
        }, null);
    }

    /** Copies the file; false when it fails. */
    public static boolean copyFile(String src, String dest) {
        try {
            IoUtil.copyFile(new File(src), new File(dest));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies an asset of the app to destPath. */
    public static void copyAssetFile(Context context, String assetName, String destPath) throws IOException {
        File dest = new File(destPath);
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        InputStream in = context.getAssets().open(assetName);
        OutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            out.write(IoUtil.readBytes(in));
        } finally {
            IoUtil.closeQuietly(in);
            IoUtil.closeQuietly(out);
        }
    }

    /** The file's bytes, null when it cannot be read. */
    public static byte[] readFileBytes(File file) {
        try {
            return IoUtil.readBytes(file.getAbsolutePath());
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the text as UTF-8 to path, replacing the file. */
    public static boolean saveText(String text, String path) {
        OutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtil.closeQuietly(out);
        }
    }

    /** The name of the file at path without folder and extension. */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The text without the characters a file name cannot hold. */
    public static String toSafeFileName(String name) {
        return name == null ? null : name.replaceAll("[\\\\/:*?\"<>|\\r\\n\\t]", "");
    }

    public static String toSafeName(String name) { return toSafeFileName(name); }

    public static String getValidFileName(String name) { return toSafeFileName(name); }
}
