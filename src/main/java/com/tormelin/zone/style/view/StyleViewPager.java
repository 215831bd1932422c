package com.tormelin.zone.style.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the store tabs. In compat mode 1 the touch errors that ViewPager throws on some
 * multi-touch sequences (pointer index out of range) are dropped instead of crashing.
 */
public class StyleViewPager extends ViewPager {
    private int compatMode;

    public StyleViewPager(Context context) {
        super(context);
    }

    public StyleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyleViewPagerCompat(int mode) {
        compatMode = mode;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            if (compatMode != 1) {
                throw e;
            }
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            if (compatMode != 1) {
                throw e;
            }
            return false;
        }
    }

    /**
     * Drops the listeners when the screen goes away.
     */
    public void release() {
        clearOnPageChangeListeners();
    }
}
