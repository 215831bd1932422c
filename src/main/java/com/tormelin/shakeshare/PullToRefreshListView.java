/*
 * Wraps a ListView in a FrameLayout and watches touches on their way to it, without taking them
 * over. A gesture counts as a pull only if it starts while the list sits at its top; on release, a
 * far enough downward drag calls the RefreshListener. initialize() must run before the list exists
 * or any pull can be seen, and both the listener and the enabled flag must be set for tracking to
 * happen.
 */
package com.tormelin.shakeshare;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * A list that asks for a refresh when it is pulled down from its top by more than a quarter of
 * its height (while pull-to-refresh is on).
 */
public class PullToRefreshListView extends FrameLayout {
    private ListView listView;
    private RefreshListener refreshListener;
    private boolean pullEnabled = true;
    /**
     * Y of the down that started a tracked pull, or -1 while no pull is being tracked.
     */
    private float downY = -1;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Creates the list inside; call once before using the list. */
    public void initialize() {
        if (listView == null) {
            listView = new ListView(getContext());
            addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public ListView getRefreshableView() {
        return listView;
    }

    public void setOnRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        pullEnabled = enabled;
    }

    /**
     * An empty list counts as at the top; otherwise the first row must be showing with its top
     * edge not scrolled above the list. Before initialize() this is false.
     */
    private boolean atTop() {
        return listView != null && (listView.getChildCount() == 0
                || (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (pullEnabled && refreshListener != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = atTop() ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_UP:
                    // The drag must beat a quarter of the height or the touch slop, whichever is
                    // larger: on an 800 px tall view with a smaller slop, a pull of more than 200
                    // px triggers a refresh.
                    if (downY >= 0 && ev.getY() - downY > Math.max(getHeight() / 4,
                            ViewConfiguration.get(getContext()).getScaledTouchSlop())) {
                        refreshListener.onRefresh();
                    }
                    downY = -1;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    downY = -1;
                    break;
                default:
                    break;
            }
        }
        // The event is always passed on, so the list still scrolls and handles taps as usual.
        return super.dispatchTouchEvent(ev);
    }
}
