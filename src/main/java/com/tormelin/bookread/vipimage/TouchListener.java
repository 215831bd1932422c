package com.tormelin.bookread.vipimage;

import android.view.MotionEvent;
import android.view.View;

/** Touches on the image go to the reader's own touch handling (scroll, thirds, controls). */
public class TouchListener implements View.OnTouchListener {
    private final VipImage image;

    public TouchListener(VipImage image) {
        this.image = image;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return image.onTouchEvent(event);
    }
}
