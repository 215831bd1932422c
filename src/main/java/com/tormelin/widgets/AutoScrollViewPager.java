/*
 * scrollTask reposts itself every scrollInterval ms while auto-scroll is on. Each run moves one
 * page forward with animation, or jumps back to page 0 without it. The touching flag from
 * dispatchTouchEvent makes a run skip the move but still repost. Detach and attach stop and
 * restart the chain.
 */
package com.tormelin.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * A view pager that, with auto-scroll on, moves to the next page every scroll interval and wraps
 * to the first page after the last. Touching the pager holds the timer until the finger lifts.
 */
public class AutoScrollViewPager extends ViewPager {

    private boolean autoScroll;
    private long scrollInterval = 3000;
    private boolean touching;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // Returning here ends the chain, so it restarts only through setAutoScroll(true) or
            // reattaching. With fewer than two pages the pager never scrolls.
            if (!autoScroll || getAdapter() == null || getAdapter().getCount() < 2) {
                return;
            }
            if (!touching) {
                int next = getCurrentItem() + 1;
                // With 3 pages, from page 2 next is 3, so the pager jumps to 0 without animation.
                setCurrentItem(next < getAdapter().getCount() ? next : 0, next < getAdapter().getCount());
            }
            postDelayed(this, scrollInterval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        // Clearing the pending run first keeps a single chain alive.
        removeCallbacks(scrollTask);
        if (autoScroll) {
            postDelayed(scrollTask, scrollInterval);
        }
    }

    public void setScrollInterval(int interval) {
        // Takes effect from the next posted run.
        scrollInterval = interval;
    }

    /** Sets how long one page change takes, in ms. */
    public void setScrollVelocity(final int duration) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            // Replaces ViewPager's private scroller so that each page scroll lasts duration ms,
            // whatever length the pager asks for.
            field.set(this, new Scroller(getContext(), new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (ReflectiveOperationException e) {
            // The pager keeps its own scroll speed.
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Only down and move count; up, cancel and any other action clear the flag.
        touching = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            removeCallbacks(scrollTask);
            postDelayed(scrollTask, scrollInterval);
        }
    }
}
