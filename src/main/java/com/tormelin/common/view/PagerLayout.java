/*
 * Wraps a view pager that fills the frame and turns each selected position into an item index,
 * through the loop adapter when there is one. That index goes first to onPageChanged, then to the
 * listener. Auto-scroll is a self-reposting runnable: startAutoScroll sets the flag and posts it,
 * each run advances one page and posts itself again, and stopAutoScroll or detaching removes it.
 * The autoScrolling flag survives detaching, so reattaching resumes the cycle.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener;

import changdu.android.support.v4.view.PagerAdapter;
import changdu.android.support.v4.view.ViewPager;
import changdu.android.support.v4.view.LoopPagerAdapter;

/**
 * A frame holding a view pager. It reports page changes as item indexes (a looping adapter's
 * position mapped onto its items) and can page forward on its own at a fixed interval.
 */
public class PagerLayout extends FrameLayout {

    /** Told the item index of each page that becomes current. */
    public interface OnPagerChangedListener {
        void onPagerChanged(int index);
    }

    private static final long DEFAULT_INTERVAL = 3000;

    protected final ViewPager viewPager;
    private OnPagerChangedListener pagerChangedListener;
    private long interval = DEFAULT_INTERVAL;
    private boolean autoScrolling;

    /**
     * Advances one page per interval. At the last position it jumps to 0 without animation. With
     * no adapter, fewer than 2 pages or the flag cleared, it returns without reposting, which ends
     * the cycle. Example: count 4 and current 3 give next 4, so it goes to 0 unanimated.
     */
    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (!autoScrolling || adapter == null || adapter.getCount() < 2) {
                return;
            }
            int next = viewPager.getCurrentItem() + 1;
            viewPager.setCurrentItem(next < adapter.getCount() ? next : 0, next < adapter.getCount());
            postDelayed(this, interval);
        }
    };

    public PagerLayout(Context context) {
        this(context, null);
    }

    public PagerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int index = getItemIndex(position);
                onPageChanged(index);
                if (pagerChangedListener != null) {
                    pagerChangedListener.onPagerChanged(index);
                }
            }
        });
    }

    /** The item shown at a pager position. */
    protected int getItemIndex(int position) {
        PagerAdapter adapter = getAdapter();
        // Without a loop adapter the position is the index itself.
        return adapter instanceof LoopPagerAdapter ? ((LoopPagerAdapter) adapter).getItemIndex(position) : position;
    }

    /** Called with the item index of each new current page, before the listener. */
    protected void onPageChanged(int index) {
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
    }

    public PagerAdapter getAdapter() {
        return (PagerAdapter) viewPager.getAdapter();
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item, false);
    }

    public void setOnPagerChangedListener(OnPagerChangedListener listener) {
        pagerChangedListener = listener;
    }

    /** With damping the pager shows the over-scroll glow at its ends; without it, none. */
    public void setDampingSupport(boolean support) {
        viewPager.setOverScrollMode(support ? View.OVER_SCROLL_ALWAYS : View.OVER_SCROLL_NEVER);
    }

    /**
     * Takes effect from the next post; a run that is already posted keeps its old delay.
     */
    protected void setAutoScrollInterval(long interval) {
        this.interval = interval;
    }

    protected boolean isAutoScrolling() {
        return autoScrolling;
    }

    public void startAutoScroll() {
        // Removing any pending run first keeps a second start from leaving two runnables posted,
        // which would page twice per interval.
        stopAutoScroll();
        autoScrolling = true;
        postDelayed(autoScrollTask, interval);
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        removeCallbacks(autoScrollTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending run so nothing fires on a detached view; the flag stays set so
        // onAttachedToWindow can post it again.
        removeCallbacks(autoScrollTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScrolling) {
            postDelayed(autoScrollTask, interval);
        }
    }
}
