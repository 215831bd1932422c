/*
 * Sorts each file into shown or ignored. Names starting with a dot are ignored first. Folders are
 * then judged by an include list or by excluded path parts, and files by their extension. Every
 * match is case-insensitive because contains lowercases both the parts and the value.
 */
package com.tormelin.bookshelf;

import java.io.File;
import java.util.Locale;

/**
 * Decides which files and folders the bookshelf shows: folders whose path holds none of the
 * excluded parts (or whose name is an included folder), and files with a book extension.
 */
public class BookFileFilter {

    public enum FilterResult {
        NeedDisplay, Ignore
    }

    private final String[] excluded;
    private final String[] includedDirs;
    private final String[] extensions;

    public BookFileFilter(String[] excluded, String[] includedDirs, String[] extensions) {
        this.excluded = excluded;
        this.includedDirs = includedDirs;
        this.extensions = extensions;
    }

    /**
     * An included folder name wins over any exclusion, but a dot name is ignored even when it is
     * in the include list. Exclusions are tested on the whole absolute path, so "/cache" also
     * hides "/sdcard/books/cache/old".
     */
    public FilterResult filter(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        if (name.startsWith(".")) {
            return FilterResult.Ignore;
        }
        if (file.isDirectory()) {
            if (contains(includedDirs, name, false)) {
                return FilterResult.NeedDisplay;
            }
            return contains(excluded, file.getAbsolutePath().toLowerCase(Locale.ROOT), false)
                    ? FilterResult.Ignore : FilterResult.NeedDisplay;
        }
        return contains(extensions, name, true) ? FilterResult.NeedDisplay : FilterResult.Ignore;
    }

    /**
     * Suffix mode compares endings, so ".txt" matches "a.TXT". Otherwise a part starting with "/"
     * may match anywhere in the value, and any other part must equal the whole value. A null array
     * matches nothing.
     */
    private static boolean contains(String[] parts, String value, boolean suffix) {
        if (parts != null) {
            for (String p : parts) {
                String s = p.toLowerCase(Locale.ROOT);
                if (suffix ? value.endsWith(s) : (s.startsWith("/") ? value.contains(s) : value.equals(s))) {
                    return true;
                }
            }
        }
        return false;
    }
}
