/*
 * Lays a bottom bar over the pager, holding an optional title and a PagerIndicator. The indicator
 * is kept in step with the adapter through a DataSetObserver and through page changes. Touches are
 * watched in dispatchTouchEvent, before any child sees them, and turned into drag start, move and
 * end or click callbacks on the touch listener. The events still go on to normal dispatch. A drag
 * that begins while auto-scrolling stops it and restarts it when the finger lifts.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import changdu.android.support.v4.view.PagerAdapter;
import changdu.android.support.v4.view.LoopPagerAdapter;

/**
 * A pager layout with a floating bar at the bottom (a title and a page indicator) that reports
 * taps and drags to an {@link OnSingleTouchListener}. Auto-scroll pauses while the user drags.
 */
public class PagerView extends PagerLayout {

    public interface OnSingleTouchListener {
        void onPagerDragStart();

        /** False lets the page's own views handle this touch; true makes the pager handle it. */
        boolean shouldInterceptTouch(int position, MotionEvent e);

        void onPagerTouchMove(MotionEvent e);

        void onPagerClick(int position, MotionEvent e);

        void onPagerDragEnd();
    }

    /** Border mode in which auto-scroll goes from the last item back to the first. */
    private static final int SLIDE_BORDER_MODE_CYCLE = 1;

    private final LinearLayout floatBar;
    private final TextView titleView;
    private final PagerIndicator indicator;
    private OnSingleTouchListener singleTouchListener;
    /**
     * Any other value makes startAutoScroll refuse to start while the pager is on its last
     * position.
     */
    private int slideBorderMode = SLIDE_BORDER_MODE_CYCLE;
    /**
     * Finger-down point, compared against touchSlop to tell a drag from a tap.
     */
    private float downX;
    private float downY;
    private boolean dragging;
    /**
     * True when the listener declined the touch at finger-down; then no click is reported for that
     * gesture.
     */
    private boolean passTouch;
    /**
     * Whether auto-scroll was on when the current drag began, so it can be restarted when the drag
     * ends.
     */
    private boolean resumeAfterDrag;
    private final int touchSlop;
    /**
     * The adapter the observer is registered on, kept so the observer can be removed when the
     * adapter is replaced.
     */
    private PagerAdapter observedAdapter;
    private DataSetObserver adapterObserver;

    public PagerView(Context context) {
        this(context, null);
    }

    public PagerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);
        floatBar = new LinearLayout(context);
        floatBar.setGravity(Gravity.CENTER_VERTICAL);
        floatBar.setPadding(pad, 0, pad, 0);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine();
        titleView.setVisibility(GONE);
        // Zero width with weight 1 makes the title take all the space the indicator leaves, so the
        // dots stay at the right end.
        floatBar.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        indicator = new PagerIndicator(context);
        floatBar.addView(indicator, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(floatBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Unregistering first keeps a replaced adapter from updating the indicator.
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(adapterObserver);
            observedAdapter = null;
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapterObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    updateIndicator();
                }
            };
            adapter.registerDataSetObserver(adapterObserver);
            observedAdapter = adapter;
        }
        // Also covers a null adapter, which clears the indicator to zero pages.
        updateIndicator();
    }

    @Override
    protected void onPageChanged(int index) {
        updateIndicator();
    }

    private void updateIndicator() {
        PagerAdapter adapter = getAdapter();
        // With a loop adapter the dots count real items, not pager positions; a single item gets
        // no dots, since a count of 1 is passed on as 0.
        int count = adapter == null ? 0 : adapter instanceof LoopPagerAdapter ? ((LoopPagerAdapter) adapter).getItemCount() : adapter.getCount();
        indicator.setPages(count > 1 ? count : 0, getItemIndex(viewPager.getCurrentItem()));
    }

    @Override
    public void startAutoScroll() {
        if (slideBorderMode == SLIDE_BORDER_MODE_CYCLE
                || getAdapter() == null || viewPager.getCurrentItem() < getAdapter().getCount() - 1) {
            super.startAutoScroll();
        }
    }

    public void setSlideBorderMode(int mode) {
        slideBorderMode = mode;
    }

    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(title == null || title.isEmpty() ? GONE : VISIBLE);
    }

    /** The page indicator in the floating bar. */
    public PagerIndicator getIndicatorView() {
        return indicator;
    }

    /** Distance of the floating bar from the bottom edge, in pixels. */
    public void setFloatBottomMargin(int margin) {
        LayoutParams lp = (LayoutParams) floatBar.getLayoutParams();
        lp.bottomMargin = margin;
        floatBar.setLayoutParams(lp);
    }

    public void setOnSingleTouchListener(OnSingleTouchListener listener) {
        singleTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        OnSingleTouchListener l = singleTouchListener;
        if (l != null) {
            int position = viewPager.getCurrentItem();
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    dragging = false;
                    // Asked once per gesture at finger-down. The answer only decides whether a
                    // later tap is reported as a pager click.
                    passTouch = !l.shouldInterceptTouch(position, ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A drag starts when either axis moves beyond touchSlop and stays latched
                    // until the next finger-down.
                    if (!dragging && (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop)) {
                        dragging = true;
                        // Read before stopAutoScroll clears the flag.
                        resumeAfterDrag = isAutoScrolling();
                        stopAutoScroll();
                        l.onPagerDragStart();
                    }
                    if (dragging) {
                        l.onPagerTouchMove(ev);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        l.onPagerDragEnd();
                        if (resumeAfterDrag) {
                            startAutoScroll();
                        }
                    } else if (!passTouch && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        l.onPagerClick(position, ev);
                    }
                    break;
                default:
                    break;
            }
        }
        // The event is always passed on, so the pager and its pages still scroll and handle taps
        // themselves.
        return super.dispatchTouchEvent(ev);
    }
}
