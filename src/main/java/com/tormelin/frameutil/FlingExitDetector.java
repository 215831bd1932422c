package com.tormelin.frameutil;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Recognises the back gesture: a fast, mostly horizontal fling to the right that starts near the
 * screen's left edge. The listener decides whether the gesture closes the screen.
 */
public class FlingExitDetector {
    /** Called on an exit fling; returns true when it handled (consumed) the gesture. */
    public interface FlingExitListener {
        boolean onFlingExit();
    }

    /** Share of the screen width from the left edge where the fling must start. */
    private static final float EDGE_RATIO = 0.25f;
    private final GestureDetector detector;

    public FlingExitDetector(Context context, final FlingExitListener listener) {
        final int minVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity() * 4;
        final int edge = (int) (context.getResources().getDisplayMetrics().widthPixels * EDGE_RATIO);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (e1 == null || e1.getX() > edge) {
                    return false;
                }
                float dx = e2.getX() - e1.getX(), dy = e2.getY() - e1.getY();
                return dx > 0 && Math.abs(dx) > 2 * Math.abs(dy) && vx > minVelocity && listener.onFlingExit();
            }
        });
    }

    /** Feeds a touch event; true when it completed an exit gesture that the listener handled. */
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
