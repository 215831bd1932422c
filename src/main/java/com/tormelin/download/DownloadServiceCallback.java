package com.tormelin.download;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the download service: keeps the service once bound and then calls onConnected
 * (which calls onServiceConnected()); override either.
 */
public abstract class DownloadServiceCallback implements ServiceConnection {
    private DownloadService service;

    public DownloadService getService() {
        return service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = binder instanceof DownloadService ? (DownloadService) binder : null;
        onConnected();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    public void onConnected() {
        onServiceConnected();
    }

    public void onServiceConnected() {
    }
}
