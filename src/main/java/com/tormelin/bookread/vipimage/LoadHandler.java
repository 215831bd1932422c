package com.tormelin.bookread.vipimage;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Hands the cut page to the view and draws the first screens; builds the screen on first load. */
public class LoadHandler extends Handler {
    private final VipImage image;

    public LoadHandler(VipImage image) {
        super(Looper.getMainLooper());
        this.image = image;
    }

    @Override
    public void handleMessage(Message msg) {
        ImageView view = image.imageView;
        if (view == null) {
            return;
        }
        view.setBitmap(image.pageBitmap);
        view.setList(image.pageRects);
        view.setTempBitmap(image.bitmapPool);
        view.setTempBitmapDrawStart(0);
        view.initPages();
        view.invalidate();
        image.settingsChanged = false;
        image.hideWaiting();
        if (image.controlBar == null) {
            image.displayHandler.sendEmptyMessage(1);
        }
    }
}
