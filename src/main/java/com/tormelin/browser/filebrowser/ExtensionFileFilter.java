package com.tormelin.browser.filebrowser;

import java.io.File;
import java.io.FileFilter;

/** Accepts folders and the files ending with one extension (case ignored). */
public class ExtensionFileFilter implements FileFilter {
    private final String extension;

    public ExtensionFileFilter(String extension) {
        this.extension = extension.toLowerCase();
    }

    @Override
    public boolean accept(File file) {
        return file.isDirectory() || file.getName().toLowerCase().endsWith(extension);
    }
}
