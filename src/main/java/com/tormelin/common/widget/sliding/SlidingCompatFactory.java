package com.tormelin.common.widget.sliding;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/** Makes the touch handler of a sliding compat type. */
public class SlidingCompatFactory {

    /** No handler: every touch may slide. */
    private static final int TYPE_NONE = 0;

    /** Type 0 gives none; any other type keeps touches on horizontally scrollable views. */
    public static TouchEventHandler create(int type) {
        if (type == TYPE_NONE) {
            return null;
        }
        return new TouchEventHandler() {
            @Override
            public View findTargetView(ViewGroup layout, MotionEvent event) {
                return findScrollable(layout, event.getX(), event.getY());
            }
        };
    }

    /** The deepest horizontally scrollable view under (x, y), in the group's coordinates. */
    private static View findScrollable(ViewGroup group, float x, float y) {
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE || x < child.getLeft() || x >= child.getRight()
                    || y < child.getTop() || y >= child.getBottom()) {
                continue;
            }
            float cx = x - child.getLeft() + child.getScrollX();
            float cy = y - child.getTop() + child.getScrollY();
            View inner = child instanceof ViewGroup ? findScrollable((ViewGroup) child, cx, cy) : null;
            if (inner != null) {
                return inner;
            }
            if (child.canScrollHorizontally(1) || child.canScrollHorizontally(-1)) {
                return child;
            }
        }
        return null;
    }
}
