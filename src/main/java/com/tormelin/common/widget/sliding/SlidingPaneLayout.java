/*
 * Lays out two children at full size: child 0 at the left edge and child 1 at a horizontal offset
 * that a ViewDragHelper drags between 0 and slideRange. onLayout sets slideRange from child 0's
 * width, the drag callbacks keep slideOffset in step with the dragged view, and computeScroll
 * drives the settle begun on release. A gesture that starts inside the target view is not
 * intercepted.
 */
package com.tormelin.common.widget.sliding;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.customview.widget.ViewDragHelper;

/**
 * Two panes: the first child lies underneath and the second slides right over it when dragged.
 * Touches that start on the target view are
 * left to that view instead of starting a slide.
 */
public class SlidingPaneLayout extends ViewGroup {

    private final ViewDragHelper dragHelper;
    private View targetView;
    /**
     * How far the sliding child may move right, in pixels; set in onLayout, so it is 0 before the
     * first layout.
     */
    private int slideRange;
    private int slideOffset;

    public SlidingPaneLayout(Context context) {
        this(context, null);
    }

    public SlidingPaneLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == slidingView();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps the dragged left edge between 0 and slideRange, so the pane cannot move
                // left of the edge or past the range.
                return Math.max(0, Math.min(left, slideRange));
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return slideRange;
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                slideOffset = left;
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // A rightward fling opens and a leftward one closes; with no speed the pane opens
                // only past half the range, e.g. range 400 needs an offset above 200.
                boolean open = xvel > 0 || (xvel == 0 && slideOffset > slideRange / 2);
                dragHelper.settleCapturedViewAt(open ? slideRange : 0, releasedChild.getTop());
                invalidate();
            }
        });
    }

    private View slidingView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    /** The view whose touches are not taken for sliding; null lets every touch slide. */
    public void setTargetView(View view) {
        targetView = view;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private boolean onTarget(MotionEvent ev) {
        if (targetView == null || !targetView.isShown()) {
            return false;
        }
        Rect rect = new Rect();
        targetView.getGlobalVisibleRect(rect);
        int[] location = new int[2];
        getLocationOnScreen(location);
        // The touch point is shifted by this layout's on-screen position before it is tested
        // against the target's visible rectangle.
        return rect.contains((int) ev.getX() + location[0], (int) ev.getY() + location[1]);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Cancelling the helper drops any drag it had begun, so a gesture starting on the target
        // never slides the pane.
        if (onTarget(ev)) {
            dragHelper.cancel();
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        dragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // Only the first child may keep a fixed positive width from its layout params;
            // match_parent and wrap_content are negative and, like the sliding child, get the full
            // width.
            int childWidth = i == 0 && lp.width > 0 ? lp.width : width;
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View pane = getChildCount() > 0 ? getChildAt(0) : null;
        if (pane != null) {
            pane.layout(0, 0, pane.getMeasuredWidth(), pane.getMeasuredHeight());
            // A first pane narrower than the layout sets the range to its width; otherwise the
            // range is four fifths of the width, e.g. 1080 px gives 864.
            slideRange = pane.getMeasuredWidth() < r - l ? pane.getMeasuredWidth() : (r - l) * 4 / 5;
        }
        View sliding = slidingView();
        if (sliding != null) {
            // Clamps the stored offset when the range shrinks, so a relayout never places the
            // sliding child beyond the new range.
            slideOffset = Math.min(slideOffset, slideRange);
            sliding.layout(slideOffset, 0, slideOffset + sliding.getMeasuredWidth(), sliding.getMeasuredHeight());
        }
    }
}
