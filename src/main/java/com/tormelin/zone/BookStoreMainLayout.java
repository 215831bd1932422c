/*
 * Turns vertical nested scrolls from a scrolling child into a shared offset for two child views,
 * letting them move up by at most one top-bar height before the child scrolls itself.
 * onFinishInflate finds both children, extends the pager container below the layout's bottom edge
 * by that height, and sets the scroll range from 0 to the height. In onNestedPreScroll,
 * contentPart's current scrollY is the reference: the part of dy that keeps it in range is applied
 * to both views and reported as consumed. Any remainder, and every fling, is left to the child.
 */
package com.tormelin.zone;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.AppConfig;
import com.tormelin.common.SmartBarUtils;

public class BookStoreMainLayout extends FrameLayout implements NestedScrollingParent {


    private final static String LOG_TAG = "BookStoreMainLayout";

    /**
     * Bounds for contentPart's scrollY, read by clampScroll; onFinishInflate sets them to 0 and
     * topBarHeight.
     */
    public int maxScrollY = 0;
    public int minScrollY = 0;
    /**
     * Evaluated during construction; getDimension returns pixels and the cast drops the fraction.
     */
    int topBarHeight = (int) getResources().getDimension(R.dimen.syt_top_bar_height);
    int extraOffset = 0;
    int navBarPaddingTop = SmartBarUtils.getNavigationBarPaddingTop(getContext());

    View contentPart;
    View pagerContainer;

    public BookStoreMainLayout(Context context) {
        this(context, null);
    }
    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        scrollHelper.onNestedScrollAccepted(child,target,axes);
    }

    /**
     * Pins y into [minScrollY, maxScrollY]; with the range 0..120, 150 gives 120 and -10 gives 0.
     */
    private int clampScroll(int y){
        return Math.min(maxScrollY, Math.max(minScrollY, y));
    }

    /**
     * Called from the three-argument constructor, which both other constructors reach, so the
     * helper exists before any nested-scroll callback.
     */
    private void initScrollHelper(Context context){
        scrollHelper = new NestedScrollingParentHelper(this);
    }

    @Override
    public int getNestedScrollAxes() {
        return scrollHelper.getNestedScrollAxes();
    }


    public BookStoreMainLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    @TargetApi(11)
    public BookStoreMainLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScrollHelper(context);
    }



    private boolean canNestedScroll(){
        return true;
    }


    private NestedScrollingParentHelper scrollHelper;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentPart = findViewById(R.id.contentPart);
        pagerContainer = findViewById(R.id.pager_container);
        // The cast requires pagerContainer's layout params to be FrameLayout.LayoutParams. The
        // negative bottom margin extends it topBarHeight past the bottom edge, the same distance
        // maxScrollY lets both views scroll.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pagerContainer.getLayoutParams();
        layoutParams.bottomMargin = -topBarHeight;
        maxScrollY = topBarHeight;
        minScrollY = 0;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Horizontal-only scrolls are refused, so the child handles them alone.
        return isEnabled() && canNestedScroll()
                && (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onStopNestedScroll(View child) {
        scrollHelper.onStopNestedScroll(child);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        new StringBuilder().append("onNestedScroll:").append(dxConsumed).append("--").append(dyConsumed);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // Example with range 0..120: scrollY 100 and dy 40 give newScrollY 120 and leave 20. Both
        // views move 20 and the child gets the other 20. With scrollY 30 and dy -50, leave is -30.
        // When leave is 0, consumed stays untouched and the child takes all of dy.
        int scrollY = contentPart.getScrollY();
        int newScrollY = clampScroll(scrollY + dy);
        int leave = newScrollY - scrollY;
        if (leave != 0) {
            // Both views move by the same amount so they stay in step; only contentPart's scrollY
            // is read back.
            contentPart.scrollBy(0,leave);
            pagerContainer.scrollBy(0,leave);
            consumed[0] = 0;
            consumed[1] = leave;
        }

        if (AppConfig.defaultFlag) {
            new StringBuilder().append("onNestedPreScroll===dx:").append(dx).append(",dy:").append(dy)
                    .append(",newScrollY:").append(newScrollY).append(",scrollY:").append(scrollY);
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // Returning false lets the child fling on its own; the header offset does not follow a
        // fling.
        return false;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return false;
    }

}
