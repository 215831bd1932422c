/*
 * Finishes the download dialog screen on the main thread when message 1000 arrives and no download
 * data has been set on it by then.
 */
package com.tormelin.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Message 1000 (sent once the dialog shows): closes a dialog that got no task.
 */
class DownloadDialogHandler extends Handler {
    /**
     * Held weakly, so a message still in the queue does not keep a closed screen in memory.
     */
    private final WeakReference<DownloadDialogActivity> ref;

    DownloadDialogHandler(DownloadDialogActivity activity) {
        super(Looper.getMainLooper());
        ref = new WeakReference<DownloadDialogActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        DownloadDialogActivity activity = ref.get();
        if (msg.what == 1000 && activity != null && activity.downloadData == null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
