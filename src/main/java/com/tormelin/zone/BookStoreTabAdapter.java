/*
 * Supplies one BookStoreLayout per StoreTab to a ViewPager. Each page is built when the pager asks
 * for it, using the listeners, style helper and top offset stored in the adapter at that moment,
 * and it is destroyed when the pager drops it. Setters therefore reach only pages created after
 * the call. setTabs notifies the pager so that it rebuilds its pages.
 */
package com.tormelin.zone;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.tormelin.zone.style.ZoneConfigManager;
import com.tormelin.zone.style.view.SuperStyleView;

/**
 * The pages of the store tabs; each page is a BookStoreLayout tagged with its position.
 */
public class BookStoreTabAdapter extends PagerAdapter {
    private final Context context;
    /**
     * Never null, because setTabs turns null into an empty array.
     */
    private StoreTab[] tabs = new StoreTab[0];
    private SuperStyleView.StyleListener styleListener;
    private ZoneConfigManager styleHelper;
    private BookStoreLayout.PageLoadListener pageListener;
    private int topOffset;

    public BookStoreTabAdapter(Context context) {
        this.context = context;
    }

    public void setStyleListener(SuperStyleView.StyleListener styleListener) {
        this.styleListener = styleListener;
    }

    public void setStyleHelper(ZoneConfigManager styleHelper) {
        this.styleHelper = styleHelper;
    }

    public void setPageListener(BookStoreLayout.PageLoadListener pageListener) {
        this.pageListener = pageListener;
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    public void setTabs(StoreTab[] tabs) {
        this.tabs = tabs == null ? new StoreTab[0] : tabs;
        notifyDataSetChanged();
    }

    public StoreTab getTab(int position) {
        // Throws ArrayIndexOutOfBoundsException for a position outside the tabs.
        return tabs[position];
    }

    public int getRealCount() {
        return tabs.length;
    }

    @Override
    public int getCount() {
        return tabs.length;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        BookStoreLayout layout = new BookStoreLayout(context);
        // The tag holds the position, so code holding the view can tell which tab it shows.
        layout.setTag(position);
        layout.setPageListener(pageListener);
        layout.setStyleListener(styleListener);
        layout.setStyleHelper(styleHelper);
        layout.setTopOffset(topOffset);
        container.addView(layout);
        StoreTab tab = tabs[position];
        // A null tab leaves the page empty, and no load is started.
        if (tab != null) {
            layout.setUrl(tab.url);
        }
        return layout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        BookStoreLayout layout = (BookStoreLayout) object;
        container.removeView(layout);
        // The page's requests and views are released, so returning to that tab builds the page and
        // loads it again.
        layout.destroy();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null tab has no title.
        return tabs[position] == null ? null : tabs[position].title;
    }
}
