package com.tormelin.browser.filebrowser;

import android.app.Activity;

import java.io.File;

/** Opens a local file in the reader that fits its type. */
public class FileOpener {
    private final Activity activity;

    private FileOpener(Activity activity) {
        this.activity = activity;
    }

    public static FileOpener with(Activity activity) {
        return new FileOpener(activity);
    }

    public void open(File file) {
        FileBrowserManager.create(activity).open(file);
    }
}
