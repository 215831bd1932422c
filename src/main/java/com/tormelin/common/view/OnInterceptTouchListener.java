package com.tormelin.common.view;

import android.view.MotionEvent;

/** May take a touch away from a layout's children; true claims it. */
public interface OnInterceptTouchListener {
    boolean onInterceptTouch(MotionEvent event);
}
