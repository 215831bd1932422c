package com.tormelin.browser.filebrowser;

/** Lets a long file listing be stopped from another thread. */
public class ProfileUpdateTask {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
