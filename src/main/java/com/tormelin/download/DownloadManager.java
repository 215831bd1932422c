package com.tormelin.download;

import com.tormelin.R;
import com.tormelin.frameutil.ResourceUtil;

import java.io.File;

import app.storage.StorageUtils;

/**
 * Entry to downloads: the shared GET downloader (getInstance) and factories for the other kinds.
 */
public class DownloadManager extends DownloadHolder {
    private static final DownloadManager instance = new DownloadManager();

    public static DownloadManager getInstance() {
        return instance;
    }

    /** Downloads can run (a network is up). */
    public static boolean isReady() {
        return isNetworkAvailable();
    }

    public static DownloadHolder getDownloader(DownloadMethod method) {
        return DownloadHolder.create(method);
    }

    public static DownloadHolder forMethod(DownloadMethod method) {
        return DownloadHolder.create(method);
    }

    public static DownloadHolder newInstance(RequestMethod method) {
        return DownloadHolder.create(method == RequestMethod.post ? DownloadMethod.post : DownloadMethod.get);
    }

    public static com.tormelin.download.Downloader create(DownloadMethod method) {
        return new com.tormelin.download.Downloader(method);
    }

    public static DownloadTask createTask() {
        return new DownloadTask();
    }

    /** The text of the download-finished dialog. */
    public static String getCompleteText(String name, int type) {
        return name + "\n" + ResourceUtil.getString(R.string.download_end);
    }

    /** Where a finished file named saveName is kept. */
    public static String buildSavePath(String saveName, int type) {
        return StorageUtils.resolveFullPath("download/" + saveName);
    }

    /** fileName in the folder of the task's path. */
    public static String buildPathByName(DownloadData task, String fileName) {
        File dir = new File(task.getPath()).getParentFile();
        return dir == null ? fileName : new File(dir, fileName).getPath();
    }
}
