package com.tormelin.browser.filebrowser;

import android.app.Activity;

import java.io.File;

/** Opens downloaded files for an activity. */
public class FileManager {
    private final FileBrowserManager browser;

    private FileManager(Activity activity) {
        browser = FileBrowserManager.create(activity);
    }

    public static FileManager getInstance(Activity activity) {
        return new FileManager(activity);
    }

    public void open(File file) {
        browser.open(file);
    }
}
