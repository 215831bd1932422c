package com.tormelin.common.view;

import android.content.Context;
import android.util.AttributeSet;

/** A pager view that pages forward on its own every {@link #setInterval interval} ms. */
public class AutoScrollViewPager extends PagerView {

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        setAutoScrollInterval(interval);
    }
}
