package com.tormelin.browser.compressfile;

import com.tormelin.changdulib.util.LogUtil;

/** Opens a zip or rar archive by its extension. */
public class CompressFileReader {

    /** The archive's contents, or null if it is neither zip nor rar or can not be read. */
    public static CompressFileContents open(String path) {
        if (path == null) {
            return null;
        }
        String lower = path.toLowerCase();
        try {
            if (lower.endsWith(".zip") || lower.endsWith(".cbz")) {
                return new ZipExtractor(path);
            } else if (lower.endsWith(".rar") || lower.endsWith(".cbr")) {
                return new RarExtractor(path);
            }
        } catch (Exception e) {
            LogUtil.logError(e);
        }
        return null;
    }

    public static CompressFileContents readContents(String path) {
        return open(path);
    }
}
