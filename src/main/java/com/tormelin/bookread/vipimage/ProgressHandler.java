package com.tormelin.bookread.vipimage;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Download progress of a chapter in percent (what): waiting shows until 100. */
public class ProgressHandler extends Handler {
    private final VipImage image;

    public ProgressHandler(VipImage image) {
        super(Looper.getMainLooper());
        this.image = image;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what < 100) {
            image.showWaiting(0);
        } else {
            image.hideWaiting();
        }
    }
}
