/*
 * On each down event that passes through interception, records the visible row under the touch so
 * callers can fetch it later or replace it.
 */
package com.tormelin.zone.style.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * List of a style page; remembers the row last touched so its pressed state can be cleared.
 */
public class StyleListView extends ListView {
    private View motionView;

    public StyleListView(Context context) {
        super(context);
    }

    public StyleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            // pointToPosition gives an adapter position; subtracting the first visible position
            // makes it a child index, e.g. position 12 with first visible 10 gives child 2.
            motionView = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        }
        return super.onInterceptTouchEvent(ev);
    }

    public View getMotionView() {
        return motionView;
    }

    public void setMotionView(View view) {
        motionView = view;
    }
}
