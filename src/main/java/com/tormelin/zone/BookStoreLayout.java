/*
 * Wraps a StyleLayout that loads and shows one store tab's server page. setUrl starts the load and
 * reports the start to the PageLoadListener. StyleLayout's loaded or failed callback ends loading
 * and passes the result on; a successful load also reaches onDataLoaded. Scroll events keep atTop
 * and scrollOffset current and notify the page listener, which reads them through isAtTop and
 * getScrollOffset. Each layout owns its own DataRequestManager and frees it in destroy.
 */
package com.tormelin.zone;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.style.ZoneConfigManager;
import com.tormelin.zone.style.view.StyleLayout;
import com.tormelin.zone.style.view.SuperStyleView;

/**
 * The page of one store tab: a style list that shows the tab's server page.
 */
public class BookStoreLayout extends FrameLayout {

    /** Events of a store page for its activity. */
    public interface PageLoadListener {
        /**
         * Consulted before onLoadingEnd, which is sent only when this returns true.
         */
        boolean isLoadingShown(BookStoreLayout view);

        void onLoadingStart(BookStoreLayout view);

        void onLoadingEnd(BookStoreLayout view);

        void onScrollChanged(BookStoreLayout view);

        void onDataLoaded(BookStoreLayout view);

        void onSearchClick();
    }

    private final StyleLayout styleLayout;
    /**
     * One per page. The constructor hands it to the StyleLayout, and destroy releases it with the
     * page.
     */
    private final DataRequestManager dataPullover = new DataRequestManager();
    private PageLoadListener pageListener;
    private SuperStyleView.StyleListener styleListener;
    private String url;
    private int scrollOffset;
    private boolean atTop = true;

    public BookStoreLayout(Context context) {
        super(context);
        styleLayout = new StyleLayout(context);
        styleLayout.setDataPullover(dataPullover);
        styleLayout.setDrawablePullover(DrawablePulloverHolder.getPullover());
        styleLayout.setStyleListener(new StyleLayout.StyleListener() {
            // The listener fields are read when each event arrives, so listeners set after
            // construction still take effect.
            @Override
            public void onLoaded(ProtocolData.Response_8001 response) {
                // Loading is ended before either listener hears of the result.
                setLoading(false, true);
                if (pageListener != null) {
                    pageListener.onDataLoaded(BookStoreLayout.this);
                }
                if (styleListener != null) {
                    styleListener.onLoaded(response);
                }
            }

            @Override
            public void onFailed(ProtocolData.Response_8001 response) {
                // A failure ends loading too, but does not reach onDataLoaded.
                setLoading(false, false);
                if (styleListener != null) {
                    styleListener.onFailed(response);
                }
            }
        });
        styleLayout.setWrapScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View first = view.getChildAt(0);
                // True only when item 0 is shown and its top is not above the list's top padding,
                // so a partly scrolled first item counts as away from the top.
                atTop = firstVisibleItem == 0 && (first == null || first.getTop() >= view.getPaddingTop());
                // Example: item 0 with its top at -120 gives an offset of 120. Once a later item
                // is first, the offset is not measured and a fixed large value is used; with no
                // children it is 0.
                scrollOffset = first == null ? 0 : (firstVisibleItem == 0 ? -first.getTop() : Integer.MAX_VALUE / 2);
                if (pageListener != null) {
                    pageListener.onScrollChanged(BookStoreLayout.this);
                }
            }
        });
        addView(styleLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPageListener(PageLoadListener pageListener) {
        this.pageListener = pageListener;
    }

    public void setStyleListener(SuperStyleView.StyleListener styleListener) {
        this.styleListener = styleListener;
    }

    public void setStyleHelper(ZoneConfigManager styleHelper) {
        styleLayout.setStyleViewBuilder(styleHelper);
    }

    /** Space left at the top for the bars drawn over the page. */
    public void setTopOffset(int topOffset) {
        styleLayout.setHeaderViewMarginTop(topOffset, true);
    }

    /** Shows the page at url, if it is not shown already. */
    public void setUrl(String url) {
        // A null url, or the url already shown, is ignored, so repeated calls with the same url
        // start no second load.
        if (url != null && !url.equals(this.url)) {
            this.url = url;
            // Loading is reported before the request starts.
            setLoading(true, false);
            styleLayout.pushUrl(url, false);
        }
    }

    public StyleLayout getStyleLayout() {
        return styleLayout;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public boolean isAtTop() {
        return atTop;
    }

    /**
     * Starting always notifies the listener. Ending notifies only when the listener says loading
     * is shown, so an end without a matching start is dropped.
     */
    public void setLoading(boolean loading, boolean animate) {
        if (loading) {
            if (pageListener != null) {
                pageListener.onLoadingStart(this);
            }
        } else if (pageListener != null && pageListener.isLoadingShown(this)) {
            pageListener.onLoadingEnd(this);
        }
    }

    public void pause() {
        styleLayout.pause();
    }

    public void resume() {
        styleLayout.resume();
    }

    /** Loads the page again, keeping what is shown until the answer comes. */
    public void refresh() {
        // No start is reported here, but the answer still reaches onLoaded or onFailed, which end
        // loading.
        styleLayout.reload(false, false);
    }

    /** Loads the page again, showing the loading state. */
    public void reload() {
        setLoading(true, true);
        styleLayout.reload(true, false);
    }

    public void destroy() {
        styleLayout.destroy();
        dataPullover.destroy();
    }
}
