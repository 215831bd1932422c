package com.tormelin.zone.loder;

/**
 * The batch chapter download that runs, if any, and its progress in percent. No downloader in the
 * app reports one yet, so none runs.
 */
public class BatchDownloadState {
    private static boolean downloading;
    private static int progress;

    public static boolean isDownloading() {
        return downloading;
    }

    public static int getProgress() {
        return progress;
    }
}
