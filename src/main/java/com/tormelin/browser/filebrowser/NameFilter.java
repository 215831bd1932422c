package com.tormelin.browser.filebrowser;

import java.io.File;
import java.io.FileFilter;

/** Accepts folders and the files whose name ends with a suffix (case ignored). */
public class NameFilter implements FileFilter {
    private final String suffix;

    public NameFilter(String suffix) {
        this.suffix = suffix == null ? "" : suffix.toLowerCase();
    }

    @Override
    public boolean accept(File file) {
        return file.isDirectory() || file.getName().toLowerCase().endsWith(suffix);
    }
}
