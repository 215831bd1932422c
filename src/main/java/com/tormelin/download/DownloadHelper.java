package com.tormelin.download;

/**
 * Texts of the download confirm dialog.
 */
class DownloadHelper {
    static String formatMessage(String fileName, String url) {
        return fileName + "\n" + url;
    }
}
