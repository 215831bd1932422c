package com.tormelin.common;

/** Records of the download and reading history. */
public class DownloadData {
    /** A history entry; see {@link app.item.DownloadTaskRecord}. */
    public static class DownloadTaskRecord extends app.item.DownloadTaskRecord {
    }
}
