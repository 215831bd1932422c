package com.tormelin.common.view;

import android.content.Context;
import android.util.AttributeSet;

/** A pager view whose timer pages forward every period; the title bar shows only if asked for. */
public class TimerPagerLayout extends PagerView {

    private final boolean hasTitle;

    public TimerPagerLayout(Context context, AttributeSet attrs, int defStyle, boolean hasTitle) {
        super(context, attrs, defStyle);
        this.hasTitle = hasTitle;
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(hasTitle ? title : null);
    }

    public void setPeriod(long period) {
        setAutoScrollInterval(period);
    }

    public void startTimer() {
        startAutoScroll();
    }

    public void stopTimer() {
        stopAutoScroll();
    }

    /** Stops the timer and drops the listeners. */
    public void release() {
        stopAutoScroll();
        setOnPagerChangedListener(null);
        setOnSingleTouchListener(null);
    }
}
