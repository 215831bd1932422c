/*
 * Lets an outside listener take touch gestures away from the children, and tells a listener
 * whenever the pressed state is passed down to the children.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/** A linear layout whose touch interception and pressed-state dispatch can be listened to. */
public class ILinearLayout extends LinearLayout {

    private OnInterceptTouchListener interceptTouchListener;
    private OnDispatchSetPressedListener dispatchSetPressedListener;

    public ILinearLayout(Context context) {
        super(context);
    }

    public ILinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnInterceptTouchListener(OnInterceptTouchListener listener) {
        interceptTouchListener = listener;
    }

    public void setOnDispatchSetPressedListener(OnDispatchSetPressedListener listener) {
        dispatchSetPressedListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the listener returns true the gesture is taken from the children; otherwise
        // LinearLayout's own rule decides.
        if (interceptTouchListener != null && interceptTouchListener.onInterceptTouch(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // The children get the pressed state first, so the listener sees them already updated.
        super.dispatchSetPressed(pressed);
        if (dispatchSetPressedListener != null) {
            dispatchSetPressedListener.onDispatchSetPressed(this, pressed);
        }
    }
}
