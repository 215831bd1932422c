package com.tormelin.setting.color;

import android.os.IBinder;

import com.tormelin.download.DownloadCallback;

/** Redraws the font list when a font download ends, taking a finished font into use. */
class TypefaceDownloadCallback implements DownloadCallback {

    private final TypefaceActivity activity;

    TypefaceDownloadCallback(TypefaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadCompleted(int type, String id) {
        FontFaceHelper.reload();
        activity.refreshState();
    }

    @Override
    public void onDownloadFailed(int type, String id) {
        activity.refreshState();
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
