/*
 * Adds a header, kept above the content by a negative top margin, and a footer row; both are built
 * lazily by applyMode or the start calls. A downward drag is taken from the children in
 * onInterceptTouchEvent only when the content cannot scroll further up. onTouchEvent then moves
 * the header by half the finger travel and starts a refresh if it is released at least one header
 * height out. While headerRefreshing or footerRefreshing is set no new pull starts; the finish
 * methods clear them and hide the rows again.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormelin.R;

/**
 * A vertical layout with pull-to-refresh on top and load-more at the bottom. The mode is a bit
 * set: 1 lets the content be pulled down past its top to refresh, 2 allows loading more at the
 * bottom. Each finished refresh must be ended with finishHeaderRefresh / finishFooterRefresh.
 */
public class RefreshGroup extends LinearLayout {

    public interface RefreshListener {
        void onRefresh();

        /** The header's pulled-out distance in pixels while the user drags. */
        void onScrollChanged(int scrollY);
    }

    private static final int MODE_HEADER = 1;
    private static final int MODE_FOOTER = 2;

    /**
     * Bit set of MODE_HEADER and MODE_FOOTER. It stays 0 until setMode, so by default nothing is
     * built, pulled or loaded.
     */
    private int mode;
    private boolean refreshEnable = true;
    private boolean headerRefreshing;
    private boolean footerRefreshing;
    private RefreshListener headerListener;
    private RefreshListener footerListener;

    private LinearLayout headerView;
    private TextView headerText;
    /**
     * 50 dp. It is the height of both rows, the pull threshold, and half the pull limit.
     */
    private int headerHeight;
    private int headerMarginTop;
    private LinearLayout footerView;
    private TextView footerText;
    private ProgressBar footerProgress;

    private final int touchSlop;
    private float downY;
    /**
     * True once the current gesture has been taken over for a pull; from then on the moves come to
     * onTouchEvent.
     */
    private boolean pulling;
    private int pullDistance;

    public RefreshGroup(Context context) {
        this(context, null);
    }

    public RefreshGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = Math.round(50 * getResources().getDisplayMetrics().density);
    }

    /**
     * Builds a centred row holding a spinner half a header tall and a padded text label; the
     * header and footer share it.
     */
    private LinearLayout statusRow(TextView text, ProgressBar progress) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER);
        row.addView(progress, new LayoutParams(headerHeight / 2, headerHeight / 2));
        row.addView(text);
        text.setPadding(headerHeight / 5, 0, 0, 0);
        return row;
    }

    /** Adds the hidden pull-to-refresh header above the content. */
    public void initRefreshHeader() {
        // Returns early on a second call, so applyMode and reset can call this again without
        // adding a second header.
        if (headerView != null) {
            return;
        }
        headerText = new TextView(getContext());
        headerView = statusRow(headerText, new ProgressBar(getContext()));
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        // Hides the header's full height above the top edge; setHeaderOffset reveals it by raising
        // this margin.
        lp.topMargin = -headerHeight;
        addView(headerView, 0, lp);
    }

    private void initFooter() {
        if (footerView != null) {
            return;
        }
        footerText = new TextView(getContext());
        footerProgress = new ProgressBar(getContext());
        footerView = statusRow(footerText, footerProgress);
        footerView.setVisibility(GONE);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the footer, for instance in its failed state, starts another load unless
                // one is running.
                if (!footerRefreshing) {
                    startFooterRefresh();
                }
            }
        });
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
    }

    /** Where the header sits while it shows a refresh, below any bar laid over this view. */
    public void setHeaderViewMarginTop(int marginTop) {
        headerMarginTop = marginTop;
        // Applied at once only while the header is shown; otherwise it takes effect the next time
        // the header shows.
        if (headerRefreshing) {
            setHeaderOffset(headerHeight);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Creates the header and footer that the mode needs. */
    public void applyMode() {
        if ((mode & MODE_HEADER) != 0) {
            initRefreshHeader();
        }
        if ((mode & MODE_FOOTER) != 0) {
            initFooter();
        }
    }

    /** Ends both refreshes and applies the mode again. */
    public void reset() {
        // Finishing first clears both flags. applyMode then builds any row the mode now needs, but
        // it never removes one.
        completeRefresh();
        applyMode();
    }

    public void setRefreshEnable(boolean enable) {
        refreshEnable = enable;
    }

    public void setOnHeaderViewRefreshListener(RefreshListener listener) {
        headerListener = listener;
    }

    public void setOnFooterViewRefreshListener(RefreshListener listener) {
        footerListener = listener;
    }

    public boolean isHeaderRefreshing() {
        return headerRefreshing;
    }

    public boolean isFooterRefreshing() {
        return footerRefreshing;
    }

    public boolean isRefreshing() {
        return headerRefreshing || footerRefreshing;
    }

    private void setHeaderOffset(int shown) {
        LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
        // Example: shown 0 gives −headerHeight, which hides the header; shown 100 with height 100
        // and margin 30 gives 30.
        lp.topMargin = shown - headerHeight + (shown > 0 ? headerMarginTop : 0);
        headerView.setLayoutParams(lp);
    }

    private void startHeaderRefresh() {
        headerRefreshing = true;
        headerText.setText(R.string.refresh_loading);
        setHeaderOffset(headerHeight);
        if (headerListener != null) {
            headerListener.onRefresh();
        }
    }

    public void finishHeaderRefresh() {
        headerRefreshing = false;
        if (headerView != null) {
            setHeaderOffset(0);
        }
    }

    /** Shows the loading footer and asks the footer listener for more, when the mode allows it. */
    public void startFooterRefresh() {
        // Returns quietly when the mode lacks the footer bit, a load is already running, or
        // refresh is disabled.
        if ((mode & MODE_FOOTER) == 0 || footerRefreshing || !refreshEnable) {
            return;
        }
        // Builds the footer in case the mode was set without applyMode being called.
        initFooter();
        footerRefreshing = true;
        footerProgress.setVisibility(VISIBLE);
        footerText.setText(R.string.refresh_loading);
        footerView.setVisibility(VISIBLE);
        if (footerListener != null) {
            footerListener.onRefresh();
        }
    }

    public void finishFooterRefresh() {
        footerRefreshing = false;
        if (footerView != null) {
            footerView.setVisibility(GONE);
        }
    }

    public void completeRefresh() {
        finishHeaderRefresh();
        finishFooterRefresh();
    }

    /** Ends loading and leaves a footer saying loading failed; tapping it tries again. */
    public void showErrorState() {
        completeRefresh();
        initFooter();
        footerProgress.setVisibility(GONE);
        footerText.setText(R.string.refresh_failed);
        footerView.setVisibility(VISIBLE);
    }

    /** True when the list shows its last row completely. */
    public boolean isReachBottom(ListView list) {
        // With no children the list has drawn nothing yet, so it cannot be at the bottom.
        if (list == null || list.getAdapter() == null || list.getChildCount() == 0) {
            return false;
        }
        int last = list.getLastVisiblePosition();
        View lastChild = list.getChildAt(list.getChildCount() - 1);
        // The last adapter row must be on screen, and its bottom must lie within the list height
        // minus padding.
        return last == list.getAdapter().getCount() - 1
                && lastChild.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    public boolean isAtBottom(ListView list) {
        return isReachBottom(list);
    }

    /**
     * The first visible child that is neither the header nor the footer counts as the scrolling
     * content.
     */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView && child.getVisibility() == VISIBLE) {
                return child;
            }
        }
        return null;
    }

    private boolean canPull() {
        if ((mode & MODE_HEADER) == 0 || headerView == null || !refreshEnable || isRefreshing()) {
            return false;
        }
        View content = content();
        // A pull is allowed only when the content is at its top. A null content allows it, and a
        // list must also have row 0 first on screen, beyond canScrollVertically.
        return content == null || !content.canScrollVertically(-1)
                && !(content instanceof AbsListView && ((AbsListView) content).getFirstVisiblePosition() > 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward travel past touchSlop counts. downY is reset here so the header
                // starts from zero instead of jumping by the slop.
                if (!pulling && ev.getY() - downY > touchSlop && canPull()) {
                    pulling = true;
                    downY = ev.getY();
                }
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture away from the children.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Half the finger travel, clamped to 0..2 header heights; for example, 130 px of
                // travel gives 65.
                pullDistance = Math.max(0, Math.min((int) ((ev.getY() - downY) / 2), headerHeight * 2));
                headerText.setText(pullDistance >= headerHeight ? R.string.refresh_release : R.string.refresh_pull);
                // The header moves at most its own height; only the listener sees the distance
                // beyond that.
                setHeaderOffset(Math.min(pullDistance, headerHeight));
                if (headerListener != null) {
                    headerListener.onScrollChanged(pullDistance);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                // A cancel never starts a refresh, even past the threshold.
                if (pullDistance >= headerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startHeaderRefresh();
                } else {
                    setHeaderOffset(0);
                }
                pullDistance = 0;
                break;
            default:
                break;
        }
        return true;
    }
}
