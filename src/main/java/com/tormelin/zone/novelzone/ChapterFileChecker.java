package com.tormelin.zone.novelzone;

import java.io.File;

/**
 * Checks downloaded chapter files.
 */
public class ChapterFileChecker {

    /** True for a chapter file that is missing, empty or too old to use. */
    public static boolean isInvalid(File file) {
        return file == null || !file.exists() || file.length() == 0 || NovelZoneSession.isFileExpired(file);
    }
}
