/*
 * Click handler for the dialog's cancel button: it only finishes the activity, so no task is
 * handed to the download service.
 */
package com.tormelin.download;

import android.view.View;

/**
 * Closes the download confirm dialog without downloading.
 */
class DownloadCancelClickListener implements View.OnClickListener {
    private final DownloadDialogActivity activity;

    DownloadCancelClickListener(DownloadDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
