package com.tormelin.bugs;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Convenience class to add global keyboard visibility detection logic to an activity.
 * Reports changes of the visible window height through a `KeyboardVisibilityListener`.
 */
public class SoftKeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    View rootView;
    private int previousHeight = -1;
    private int screenHeight;
    KeyboardVisibilityListener listener;

    /**
     * Interface for receiving keyboard visibility events.
     * Register with {@link SoftKeyboardWatcher#setListener}.
     */
    public interface KeyboardVisibilityListener {

        /**
         * Called when the visible height changed by more than a quarter of the screen
         * and is now at most three quarters of the screen height.
         */
        void onKeyboardShown();

        /**
         * Called when the visible height changed by more than a quarter of the screen
         * and is now above three quarters of the screen height.
         */
        void onKeyboardHidden();
    }

    public SoftKeyboardWatcher(Activity activity) {
        Activity latestActivity = activity;
        // Walks up to the outermost parent activity, so an embedded child activity watches the
        // content frame of the top-level window.
        while (latestActivity.getParent() != null) {
            latestActivity = latestActivity.getParent();
        }
        rootView = ((FrameLayout) latestActivity.findViewById(android.R.id.content)).getChildAt(0);
        if (rootView != null) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
        // Seeds the baseline so the first layout pass compares against the height at construction
        // rather than -1.
        previousHeight = rootView != null ? visibleHeight() : -1;
        DisplayMetrics outMetrics = new DisplayMetrics();
        latestActivity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenHeight = outMetrics.heightPixels;
    }

    private int visibleHeight() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    public void unregister(){
        if (rootView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }

    public void setListener(KeyboardVisibilityListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        int visibleHeight = visibleHeight();
        int heightDiff = Math.abs(visibleHeight - previousHeight);
        // Example: screenHeight 1920 gives a threshold of 480, so a 500 px change reports an event
        // and a 300 px change does not.
        if (heightDiff > (screenHeight / 4)) { // Threshold for detecting keyboard open/close
            // Keyboard is either opened or closed
            if (listener != null) {
                // Multiplying before dividing keeps the fraction: 1920 * 3 / 4 = 1440, whereas 3 /
                // 4 alone is 0 in integer arithmetic.
                if(visibleHeight <= screenHeight * 3 / 4){
                    listener.onKeyboardShown();
                }else {
                    listener.onKeyboardHidden();
                }
            }
        }
        // Updated on every pass, even below the threshold, so each comparison is against the last
        // layout and not the last reported event.
        previousHeight = visibleHeight;
    }
}
