package com.tormelin.setting.color;

import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadTask;

/** Downloads one font file to its path, registers the font and redraws the font list. */
class TypefaceDownloadThread extends Thread {

    private static final int TIMEOUT_MS = 30000;

    private final TypefaceActivity activity;
    private final DownloadData data;

    TypefaceDownloadThread(TypefaceActivity activity, DownloadData data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void run() {
        new DownloadTask().execute(data.getDownloadUrl(), data.getFilePath(), false, TIMEOUT_MS);
        FontFaceHelper.addFont(data.getName());
        activity.refreshState();
    }
}
