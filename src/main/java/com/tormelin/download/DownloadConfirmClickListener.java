/*
 * On click, binds to DownloadManagerService, adds the dialog's DownloadData as a task once
 * connected, then unbinds; the dialog itself closes at once.
 */
package com.tormelin.download;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.view.View;

/**
 * Hands the dialog's task to the download service and closes the dialog.
 */
class DownloadConfirmClickListener implements View.OnClickListener {
    private final DownloadDialogActivity activity;

    DownloadConfirmClickListener(DownloadDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final DownloadData data = activity.downloadData;
        if (data != null) {
            // The application context does the binding and unbinding because the activity finishes
            // right away, before the connection comes up.
            final Context app = activity.getApplicationContext();
            app.bindService(new Intent(app, DownloadManagerService.class), new DownloadServiceCallback() {
                @Override
                public void onConnected() {
                    try {
                        getService().addTask(data);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    // Reached after the catch too, so the binding is released even when addTask
                    // throws.
                    app.unbindService(this);
                }
            }, Context.BIND_AUTO_CREATE);
        }
        activity.finish();
    }
}
