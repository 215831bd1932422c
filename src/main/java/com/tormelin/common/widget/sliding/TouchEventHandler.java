package com.tormelin.common.widget.sliding;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/** Finds the view under a touch that should keep the touch instead of the sliding layout. */
public interface TouchEventHandler {
    View findTargetView(ViewGroup layout, MotionEvent event);
}
