package com.tormelin.bookread.ndb;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** The magazine screen's main-thread handler: runs its posted tasks; a message redraws the page. */
public class MagazineUiHandler extends Handler {
    private final MagazineViewActivity activity;

    public MagazineUiHandler(MagazineViewActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.refresh();
    }
}
