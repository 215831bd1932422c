package com.tormelin.bookshelf.synopsis;

import java.io.File;

/** Books that come with the app are kept in a "synopsis" folder of the storage folder. */
public class SynopsisHelper {
    public static final String DIR_NAME = "synopsis";

    public static boolean isSynopsisFile(File file) {
        File parent = file == null ? null : file.getParentFile();
        return parent != null && DIR_NAME.equalsIgnoreCase(parent.getName());
    }
}
