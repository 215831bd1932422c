package com.tormelin.bookread.vipimage;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hints of the image view's scrolling: 5 pulled past the top (offer the previous image), 1 past
 * the end (offer the next), -5 / -1 scrolling on, which closes the panels.
 */
public class HintHandler extends Handler {
    private final VipImage image;

    public HintHandler(VipImage image) {
        super(Looper.getMainLooper());
        this.image = image;
    }

    @Override
    public void handleMessage(Message msg) {
        if (image.topPanel == null) {
            return;
        }
        switch (msg.what) {
            case 5:
                VipImage.showTopPanel(image);
                break;
            case 1:
                VipImage.showBottomPanel(image);
                break;
            default:
                image.hideTopPanel();
                image.hideBottomPanel();
                break;
        }
    }
}
