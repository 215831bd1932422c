/*
 * Keeps the reading service's binder as a RemoteBookService and reports the current file and
 * chapter name at once on connecting. The reference is cleared on disconnect, so callers see null.
 */
package com.tormelin.bookread.vipimage;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Keeps the reader's handle on the reading service while bound. */
public class ServiceConnector implements ServiceConnection {
    private final VipImage image;

    public ServiceConnector(VipImage image) {
        this.image = image;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast works in-process because the service's binder, ConnServiceBinder, implements
        // RemoteBookService.
        image.remoteService = (RemoteBookService) service;
        VipImage.updateRemoteService(image, image.filePath, image.chapterName);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        image.remoteService = null;
    }
}
