package com.tormelin.setting.color;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.RemoteException;

import com.tormelin.download.DownloadService;
import com.tormelin.download.DownloadStateListener;

/** The font list's connection to the download service: it hands the service the list's callback. */
class TypefaceDownloadStateListener extends DownloadStateListener {

    private final TypefaceActivity activity;

    TypefaceDownloadStateListener(TypefaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        if (binder instanceof DownloadService) {
            try {
                ((DownloadService) binder).setDownloadCallback(activity.downloadCallback);
            } catch (RemoteException e) {
                // The list works on without download progress.
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.refreshState();
    }
}
