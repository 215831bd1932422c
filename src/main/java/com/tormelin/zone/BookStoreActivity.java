/*
 * Shows the book store as swipeable pages in a StyleViewPager, with a horizontal tab strip and a
 * search bar above them. onCreate wires the views, then initData asks for the zone config, and
 * TabDataCallback turns the first response that carries tabs into StoreTab entries for both the
 * strip and the pager adapter. From then on, three things keep the views in sync: the page-change
 * listener updates the selected index, the tab highlight and the search-bar style; the page-load
 * listener drives the single shared loading view; and the lifecycle overrides forward resume,
 * pause and reload to every attached BookStoreLayout page. initData must run before initView,
 * because initView hands styleHelper to the adapter, and initView must run before
 * applyStatusBarPadding, which needs pagerAdapter.
 */
package com.tormelin.zone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.math.MathUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tormelin.BaseActivity;
import com.tormelin.ClickStatistics;
import com.tormelin.R;
import com.tormelin.analytics.Analytics;
import com.tormelin.analytics.PageTrackable;
import com.tormelin.annotation.ActivityMeta;
import com.tormelin.bookread.text.readfile.HGapItemDecorator;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.DensityUrlUtil;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.guide.GuideHelper;
import com.tormelin.common.view.LayoutStateHelper;
import com.tormelin.frame.FrameUtils;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.home.Changdu;
import com.tormelin.libutil.ThreadPools;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.storage.StorageManager2;
import com.tormelin.widgets.ColorHelper;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.BookStoreTabItemAdapter;
import com.tormelin.zone.adapter.creator.AdapterCreatorHelper;
import com.tormelin.zone.ndaction.NdActionBase;
import com.tormelin.zone.personal.MetaDetailActivity;
import com.tormelin.zone.personal.MetaDetailHelper;
import com.tormelin.zone.search.SearchActivity;
import com.tormelin.zone.search.SearchItems;
import com.tormelin.zone.sessionmanage.SessionBuilder;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.style.BaseStyleActivity;
import com.tormelin.zone.style.ZoneConfigManager;
import com.tormelin.zone.style.view.StyleViewPager;
import com.tormelin.zone.style.view.SuperStyleView;

import java.util.ArrayList;

@ActivityMeta
public class BookStoreActivity extends BaseStyleActivity {
    /**
     * Static, so every instance shares it; onPageSelected stores the tab index after the modulo
     * step, not the raw pager position.
     */
    public static int currentTabIndex; // 记录当前选择的 标签 是第几个
    protected static final int REQUEST_META_DETAIL = 1003;
    private static final String pagerSaveStateKey = "pager_save_state";
    /**
     * Used both as the saved-state key and as the launch intent extra that picks the first tab.
     */
    private static String tabIndexKey = "store_tab_index";
    private DataRequestManager dataLoader;
    private BookStoreMainLayout rootLayout;
    private RecyclerView tabRecyclerView;
    private HGapItemDecorator tabItemDecorator;
    private BookStoreTabItemAdapter tabItemAdapter;
    private View loadingView;
    private StyleViewPager viewPager;
    private BookStoreTabAdapter pagerAdapter;
    private ProtocolData.Response_10011 storeResponse;
    /**
     * Tab index in the range of getRealCount, while selectedPagerPosition holds the raw pager
     * position; the two differ only when the adapter reports more pager positions than real tabs.
     */
    private int selectedIndex;
    private int selectedPagerPosition;
    /**
     * Filled by loadTabs from the first client frame that has a non-empty tab list; slots stay
     * null wherever the server sent a null tab.
     */
    private ProtocolData.ClientFrameTab[] frameTabs;
    private ZoneConfigManager styleHelper;
    private View storeBar;
    private View paddingTopView;
    private TextView searchInput;
    private ImageView searchEndIcon;

    /**
     * Becomes true only when loadTabs has passed tabs to pagerAdapter; TabDataCallback stops
     * rebuilding tabs once it is set.
     */
    boolean dataLoaded = false;

    /**
     * Asks the hosting Changdu group to refresh its tab bar. When there is no parent or the parent
     * has another type, the cast or call throws, and the exception is only printed.
     */
    private void refreshParentTabBar() {
        try {
            ((Changdu) getParent()).initAfterLogin(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onFlingExitExcute() {
        return false;
    }

    /**
     * darkMode holds only while the current page is at its top and has scrolled less than 300dp;
     * with no current page it is false, so the light style applies.
     */
    private void updateSearchBarStyle() {
        BookStoreLayout current = getCurrentView();

        boolean atTop = current == null ? false : current.isAtTop();

        int offset = current == null ? 0 : current.getScrollOffset();
        float scrollDistance = FrameUtils.dpToPx(300);
        boolean darkMode = atTop && offset < scrollDistance;

        tabItemAdapter.setDarkMode(darkMode);
        // Redraws the tab items so they pick up the new dark-mode flag.
        AdapterCreatorHelper.refresh(tabRecyclerView);

        searchInput.setBackground(
                DrawableFactory.createRoundRect(this, Color.parseColor(darkMode ? "#26ffffff" : "#f5f5f5"), FrameUtils.dpToPx(17))
        );
        searchInput.setTextColor(Color.parseColor(darkMode ? "#88ffffff" : "#a9a9a9"));

        searchInput.setCompoundDrawablesRelativeWithIntrinsicBounds(darkMode ? R.drawable.icon_search_night : R.drawable.icon_search, 0, 0, 0);

        updateStatueBarMode(!darkMode);

        ResourceUtil.getColor(R.color.store_top_group_divider_color);
        int barColor = Color.WHITE;
        // In dark mode the offset is below scrollDistance, so alpha stays under 1; the clamp only
        // guards a negative offset. Example: an offset of 150dp gives alpha 0.5, which goes to
        // ColorHelper.blendColor.
        if (darkMode) {
            float alpha = MathUtils.clamp((float) offset / scrollDistance, 0, 1);
            barColor = ColorHelper.blendColor(alpha, Color.TRANSPARENT, Color.WHITE);
        }
        // The bar and the status-bar spacer get the same colour so they read as one strip.
        storeBar.setBackgroundColor(barColor);
        paddingTopView.setBackgroundColor(barColor);
    }

    /**
     * Makes sure a session exists first, by building and storing a default one, before reading it
     * back. The detail screen is opened only when a session is available, with REQUEST_META_DETAIL
     * as the request code.
     */
    private void openMessageCenter() {
        com.tormelin.Analytics.track(this, "10029", "\u4fa7\u8fb9\u680f_\u79c1\u4fe1\u7ea2\u70b9");
        Intent metaIntent = new Intent(this, MetaDetailActivity.class);
        if (SessionManager.getSession() == null) {
            SessionBuilder sb = new SessionBuilder();
            UserSession us = sb.build();
            SessionManager.setSession(us);
        }
        UserSession session = SessionManager.getSession();
        if (session != null) {
            MetaDetailHelper.Entry entry = new MetaDetailHelper.Entry();
            entry.templet = MetaDetailHelper.Entry.Templet.auto;
            entry.code = "Message";
            entry.title = ResourceUtil.getString(R.string.userCenter_message);
            entry.iconResURL = session.getIconResUrl();
            metaIntent.putExtra("meta_data", entry);
            metaIntent.putExtra("newfans", false);
            metaIntent.putExtra("isFriendModule", true);
            startActivityForResult(metaIntent, BookStoreActivity.REQUEST_META_DETAIL);
        }
    }

    /**
     * Sizes the spacer to the top inset reported by SmartBarUtils and pushes the content down by
     * the same amount, but only when its layout params support margins.
     */
    private void applyStatusBarPadding() {
        int height = SmartBarUtils.getNavigationBarPaddingTop(this);
        ViewGroup.LayoutParams layoutParams = paddingTopView.getLayoutParams();
        layoutParams.height = height;
        paddingTopView.setLayoutParams(layoutParams);

        layoutParams = rootLayout.contentPart.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            marginLayoutParams.topMargin = height;
        }

        float toolbarHeight = ResourceUtil.getDimension(R.dimen.syt_top_bar_height);
        float tabBarHeight = ResourceUtil.getDimension(R.dimen.book_store_tabs_height);
        // Pages receive the full header height. Example: a 24px inset, a 48px toolbar and a 40px
        // tab bar give an offset of 112px.
        pagerAdapter.setTopOffset((int) (height + toolbarHeight + tabBarHeight));
    }

    /**
     * Builds the tabs from the first client frame whose tab list is not empty, and the break
     * ignores any later frames. Each tab takes its title from the frame tab, its URL from the
     * parsed href and its trackPosition from the href's TrackPosition parameter.
     */
    private void loadTabs() {
        StoreTab[] tabs = null;
        if (storeResponse != null && storeResponse.clientFrame != null && !storeResponse.clientFrame.isEmpty()) {
            int size = storeResponse.clientFrame.size();
            for (int i = 0; i < size; i++) {
                ProtocolData.ClientFrame ff = storeResponse.clientFrame.get(i);
                ArrayList<ProtocolData.ClientFrameTab> list = ff == null ? null : ff.frameTabList;
                if (list != null && !list.isEmpty()) {
                    int length = list.size();
                    tabs = new StoreTab[length];
                    frameTabs = new ProtocolData.ClientFrameTab[length];
                    for (int j = 0; j < length; j++) {
                        frameTabs[j] = list.get(j);
                        if (frameTabs[j] != null) {
                            tabs[j] = new StoreTab(frameTabs[j].title);
                            tabs[j].setStyle(0);

                            NdActionBase.NdActionUrl action = NdActionBase.NdActionUrl.parse(frameTabs[j].href);
                            tabs[j].setUrl(ZoneConfigManager.keepString(action.getRawUrl()));
                            tabs[j].trackPosition = action.getParam("TrackPosition");
                        }
                    }
                    break;
                }
            }
        }

        if (tabs != null) {
            // The strip gets the tabs even when the pager is not ready yet; only the pager
            // hand-off below marks the data as loaded.
            tabItemAdapter.setDataArray(tabs);
        }

        if (tabRecyclerView != null) {
            if (tabs != null) {
                if (viewPager != null && pagerAdapter != null) {
                    // Re-applies the index read in onCreate from saved state or the intent, so a
                    // restored or requested tab stays highlighted.
                    tabItemAdapter.setSelectPosition(selectedIndex);
                    pagerAdapter.setTabs(tabs);
                    dataLoaded = true;
                    if (tabRecyclerView.getVisibility() != View.VISIBLE) {
                        tabRecyclerView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // No usable tabs hides the strip, and dataLoaded stays false so a later response
                // can try again.
                tabRecyclerView.setVisibility(View.GONE);
            }
            updateTabDecoration();
        }
    }

    /**
     * Re-fits the tab decorator against the full screen width, taken from the first element of
     * AppUtil.getDisplaySize. It is called after tabs load, after each page selection and after
     * each tab click.
     */
    private void updateTabDecoration() {
        int[] sizes = AppUtil.getDisplaySize();
        int screenWidth = sizes[0];

        HGapItemDecorator.fitItemsToWidth(tabRecyclerView, tabItemDecorator, screenWidth);
    }

    private void refreshSearchBar() {
        updateSearchBarStyle();
    }

    /**
     * The response arrives later in TabDataCallback.onPulled. styleHelper is created here, so it
     * exists before initView hands it to the adapter.
     */
    private void initData() {
        dataLoader = new DataRequestManager();
        ZoneConfigManager.refreshZoneConfigWithSign(dataLoader, false, new TabDataCallback(), true);

        styleHelper = new ZoneConfigManager();
    }

    private void initView() {
        if (rootLayout == null) {
            return;
        }

        // Field initializers have already run by this point, so tabStyleListener and
        // layoutListener are non-null when they are handed to the adapter.
        this.viewPager.setStyleViewPagerCompat(1);
        pagerAdapter = new BookStoreTabAdapter(this);
        pagerAdapter.setStyleListener(tabStyleListener);
        pagerAdapter.setStyleHelper(styleHelper);
        pagerAdapter.setPageListener(layoutListener);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * An empty URL hides the icon and keeps whatever action tag it had before. A non-empty URL
     * loads the image and stores the action as the tag that the click listener set in onCreate
     * reads.
     */
    private void loadSearchEndIcon(String url, String action) {
        if (searchEndIcon == null) {
            return;
        }
        boolean hasUrl = !StringUtil.isEmpty(url);

        searchEndIcon.setVisibility(hasUrl ? View.VISIBLE : View.GONE);

        if (hasUrl) {
            DrawablePulloverHolder.getPullover().pullForImageView(DensityUrlUtil.withDefaultDensity(url), searchEndIcon);
            searchEndIcon.setTag(R.id.style_click_wrap_data, action);
        }
    }

    public void refreshPageLayouts() {
        // When the saved selection points past the tabs or at a null tab, only the strip highlight
        // goes back to 0. Otherwise every attached page is put into the loading state. With
        // frameTabs still null, the second branch is taken.
        if (frameTabs != null && (selectedIndex >= frameTabs.length || frameTabs[selectedIndex] == null) && tabRecyclerView != null) {
            tabItemAdapter.setSelectPosition(0);
        } else if (viewPager != null && viewPager.getAdapter() != null) {
            int c = viewPager.getChildCount();
            for (int i = 0; i < c; i++) {
                View child = viewPager.getChildAt(i);
                if (child != null && child instanceof BookStoreLayout) {
                    BookStoreLayout layout = (BookStoreLayout) child;
                    layout.setLoading(true, false);
                }
            }
        }
    }

    public void updateSearchEnd(ProtocolData.GetUserInfoResponse response) {
        // A missing searchEndEnter is turned into empty strings, which hides the end icon.
        ProtocolData.SearchEndEnter item = response.searchEndEnter;
        loadSearchEndIcon(item == null ? "" : item.iconUrl, item == null ? "" : item.ndAction);
    }

    /**
     * Receives the zone-config request started in initData.
     */
    private class TabDataCallback implements DataListener<ProtocolData.Response_10011> {

        @Override
        public void onPulled(int type, ProtocolData.Response_10011 response, LoadOptions options) {
            storeResponse = response;
            // Each response replaces storeResponse, but tabs are built only until one response
            // succeeds in loading them.
            if (storeResponse != null && !dataLoaded) {
                loadTabs();
            }

            // The swipe guide appears when this response did not leave tabs loaded, and also on
            // every error below.
            if (!dataLoaded) {
                GuideHelper.showGuide(BookStoreActivity.this, rootLayout, GuideHelper.GuideType.viewpager_lr);
            }
        }

        @Override
        public void onError(int type, int code, LoadOptions options) {
            GuideHelper.showGuide(BookStoreActivity.this, rootLayout, GuideHelper.GuideType.viewpager_lr);
        }

        @Override
        public void onException(int type, int code, LoadOptions options, Throwable e) {
            DataListenerHelper.dispatchException(this, type, code, options, e);
        }
    }

    @Override
    public void setLoadingState(boolean loading, boolean animate) {
        super.setLoadingState(loading, animate);

        // Only pages the pager currently holds as children are reached; pages created later get no
        // state from this call.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }

        int c = viewPager.getChildCount();
        for (int i = 0; i < c; i++) {
            View child = viewPager.getChildAt(i);
            if (child != null && child instanceof BookStoreLayout) {
                BookStoreLayout layout = (BookStoreLayout) child;
                layout.setLoading(loading, animate);
            }
        }
    }

    private SuperStyleView.StyleListener tabStyleListener = new TabStyleListener(this);

    /**
     * All pages share one loadingView, so start and end events from pages other than the visible
     * one are ignored. onDataLoaded restyles the search bar for any page, because
     * updateSearchBarStyle always reads the current page.
     */
    private BookStoreLayout.PageLoadListener layoutListener = new BookStoreLayout.PageLoadListener() {
        @Override
        public boolean isLoadingShown(BookStoreLayout view) {
            return loadingView.getVisibility() == View.VISIBLE;
        }

        @Override
        public void onLoadingStart(BookStoreLayout view) {
            if (view == getCurrentView()) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadingEnd(BookStoreLayout view) {
            if (view == getCurrentView()) {
                loadingView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onScrollChanged(BookStoreLayout view) {
            if (view == getCurrentView()) {
                refreshSearchBar();
            }
        }

        @Override
        public void onDataLoaded(BookStoreLayout view) {
            refreshSearchBar();
        }

        @Override
        public void onSearchClick() {
            SearchItems.openSearch(BookStoreActivity.this, null);
        }
    };

    /**
     * Example: with 5 real tabs and pager position 12, position becomes 2 while pagerPosition
     * stays 12 for finding pages by their tag.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (viewPager == null) {
                return;
            }
            int pagerPosition = position;
            if (pagerAdapter.getRealCount() > 0) {
                position %= pagerAdapter.getRealCount();
            }
            if (viewPager != null && viewPager.getAdapter() != null) {
                // selectedPagerPosition still holds the previously selected pager position here. It
                // must be read before it is overwritten a few lines below, or the old page would
                // never get onInvisible. Pages are found by their position tag.
                View previous = viewPager.findViewWithTag(selectedPagerPosition);
                if (previous != null && previous instanceof BookStoreLayout) {
                    LayoutStateHelper.onInvisible((BookStoreLayout) previous);
                }
                View current = viewPager.findViewWithTag(pagerPosition);
                if (current != null && current instanceof BookStoreLayout) {
                    LayoutStateHelper.onVisible((BookStoreLayout) current);
                }
                if (current instanceof PageTrackable) {
                    ((PageTrackable) current).onExposure();
                }
            }
            currentTabIndex = position;
            selectedIndex = position;
            selectedPagerPosition = pagerPosition;
            // getTab uses the reduced index, so it always addresses a real tab.
            StoreTab tab = pagerAdapter.getTab(position);
            if (!StringUtil.isEmpty(tab.trackPosition)) {
                Analytics.saveTrackPosition(tab.trackPosition);
            }
            tabItemAdapter.setSelectPosition(position);
            updateTabDecoration();
            refreshSearchBar();
            // The event id is built by string concatenation, so position 2 gives "33002".
            com.tormelin.Analytics.track(BookStoreActivity.this, "3300" + position, "\u4e66\u57ce_\u9876\u90e8\u6807\u7b7e_" + position);
            if (position >= 0) {
                String[] codes = ClickStatistics.TAB_CODES;
                // Click statistics are recorded only for positions that have an entry in
                // TAB_CODES.
                if (position < codes.length) {
                    ClickStatistics.record(BookStoreActivity.this, codes[position], ClickStatistics.TAB_NAMES[position]);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    };

    /**
     * Inside the activity group the content is never set with setContentView, so lookups search
     * the pager and then the tab strip instead of the window.
     */
    @Override
    public View findViewById(int id) {
        if (isInChangduActivityGroup() && rootLayout != null) {
            View view = viewPager.findViewById(id);
            if (view == null) {
                view = tabRecyclerView.findViewById(id);
            }
            return view;
        }
        return super.findViewById(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.disableFlingExit();

        // Inside the activity group the layout is only inflated, and the host takes it through
        // getRootView. Standalone, it becomes the window content.
        if (isInChangduActivityGroup()) {
            rootLayout = (BookStoreMainLayout) View.inflate(this, R.layout.layout_book_store, null);
        } else {
            setContentView(R.layout.layout_book_store);
            rootLayout = (BookStoreMainLayout) findViewById(R.id.root_view_id);
        }

        viewPager = (StyleViewPager) rootLayout.findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Keeps up to three pages on each side attached; these children are what the lifecycle
        // loops below reach.
        viewPager.setOffscreenPageLimit(3);

        tabRecyclerView = (RecyclerView) rootLayout.findViewById(R.id.top_table_group);
        tabItemAdapter = new BookStoreTabItemAdapter(this);
        tabRecyclerView.setAdapter(tabItemAdapter);
        tabRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        tabItemDecorator = new HGapItemDecorator(FrameUtils.dpToPx(20), FrameUtils.dpToPx(60), FrameUtils.dpToPx(17), FrameUtils.dpToPx(17));
        tabRecyclerView.addItemDecoration(tabItemDecorator);

        // Tab clicks move the pager without animation. The page-change listener then handles the
        // selection index, analytics and search-bar style.
        tabItemAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreTab tab = (StoreTab) v.getTag(R.id.style_click_wrap_data);
                if (tab == null) {
                    return;
                }

                tabItemAdapter.setSelectItem(tab);
                updateTabDecoration();
                tabItemAdapter.notifyDataSetChanged();

                int index = tabItemAdapter.getItems().indexOf(tab);
                if (index > -1) {
                    viewPager.setCurrentItem(index, false);
                }
            }
        });

        loadingView = rootLayout.findViewById(R.id.loading_view);

        // A saved index takes priority over the launch extra, and both default to tab 0. It must
        // be set before initData so loadTabs can highlight it.
        if (savedInstanceState != null) {
            selectedIndex = savedInstanceState.getInt(tabIndexKey, 0);
        } else {
            selectedIndex = getIntent().getIntExtra(tabIndexKey, 0);
        }
        selectedPagerPosition = selectedIndex;

        storeBar = rootLayout.findViewById(R.id.storeBar);
        paddingTopView = rootLayout.findViewById(R.id.paddingTopView);

        searchInput = (TextView) rootLayout.findViewById(R.id.input);
        // Records the click in both statistics systems and saves the track path before opening
        // search.
        searchInput.setOnClickListener((v) -> {
            ClickStatistics.record(this, "SC-SY-010", "\u4e66\u57ce-\u4e66\u57ce\u641c\u7d22");
            Analytics.trackEvent(30070000L);
            saveTempTrackPath(30070000L);
            Intent i = new Intent(this, SearchActivity.class);
            startActivity(i);
        });

        searchEndIcon = (ImageView) rootLayout.findViewById(R.id.search_end);
        // Runs the action that loadSearchEndIcon stored as the tag; an empty action does nothing.
        searchEndIcon.setOnClickListener((v) -> {
            String action = (String) v.getTag(R.id.style_click_wrap_data);
            if (!StringUtil.isEmpty(action)) {
                executeNdAction(action);
            }
        });

        initPlaceholder();

        initData();
        initView();
        applyStatusBarPadding();
        refreshSearchBar();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The end icon is reloaded from storage on every resume, so a stored URL and action
        // replace what updateSearchEnd set.
        String icon = StorageManager2.getInstance().getString("KEY_BOOK_STORE_SEARCH_END_ICON", "");
        String action = StorageManager2.getInstance().getString("KEY_BOOK_STORE_SEARCH_END_ACTION", "");
        loadSearchEndIcon(icon, action);

        // isFromBrowser is a one-shot static flag: it is cleared here and closes this screen,
        // while the page loop below still runs.
        if (BaseActivity.isFromBrowser) {
            BaseActivity.isFromBrowser = false;
            finish();
        } else {
            StorageManager2.getInstance().putInt("lastVisitPage", R.id.changdu_tab_book_store);
            refreshParentTabBar();
        }
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int c = viewPager.getChildCount();
        for (int i = 0; i < c; i++) {
            View child = viewPager.getChildAt(i);
            if (child != null && child instanceof BookStoreLayout) {
                BookStoreLayout layout = (BookStoreLayout) child;
                layout.resume();
            }

            // Every attached page that implements PageTrackable reports an exposure on resume, not
            // only the visible one.
            if (child instanceof PageTrackable) {
                PageTrackable trackable = (PageTrackable) child;
                trackable.onExposure();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pages are paused on the UI thread before onPause returns.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }

        int c = viewPager.getChildCount();
        for (int i = 0; i < c; i++) {
            View child = viewPager.getChildAt(i);
            if (child != null && child instanceof BookStoreLayout) {
                BookStoreLayout layout = (BookStoreLayout) child;
                layout.pause();
            }
        }
    }

    /**
     * Expects viewPager and tabRecyclerView to have been assigned in onCreate; the loader is
     * destroyed and set to null before the views are torn down.
     */
    @Override
    protected void onDestroy() {
        if (dataLoader != null) {
            dataLoader.destroy();
            dataLoader = null;
        }

        if (styleHelper != null) {
            styleHelper.releaseMemory();
        }

        if(tabItemDecorator != null) {
            tabRecyclerView.removeItemDecoration(tabItemDecorator);
        }
        tabItemDecorator = null;

        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back inside the Changdu group returns false without finishing, leaving the key to the group;
     * standalone, the screen finishes first. The menu key is always consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            Activity parent = getParent();
            if (parent != null && parent instanceof Changdu) {
                return false;
            } else {
                finish();
                return false;
            }
        }

        if (keyCode == android.view.KeyEvent.KEYCODE_MENU) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new one; the attached pages
        // are then reloaded, but selectedIndex is not re-read.
        setIntent(intent);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int c = viewPager.getChildCount();
        for (int i = 0; i < c; i++) {
            View child = viewPager.getChildAt(i);
            if (child != null && child instanceof BookStoreLayout) {
                BookStoreLayout layout = (BookStoreLayout) child;
                layout.reload();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState == null || viewPager == null) {
            return;
        }
        Parcelable pagerState = savedInstanceState.getParcelable(pagerSaveStateKey);
        viewPager.onRestoreInstanceState(pagerState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The tab index is written before super and the pager state after it, each under its own
        // key, and onRestoreInstanceState reads the pager state back.
        outState.putInt(tabIndexKey, selectedIndex);
        super.onSaveInstanceState(outState);
        Parcelable pagerState = viewPager == null ? null : viewPager.onSaveInstanceState();
        outState.putParcelable(pagerSaveStateKey, pagerState);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Pages are tagged with their pager position, so the current item number finds the visible
     * page. Null means no pager or no page with that tag is attached yet.
     */
    public BookStoreLayout getCurrentView() {
        if (viewPager == null) {
            return null;
        }
        int id = viewPager.getCurrentItem();
        return (BookStoreLayout) viewPager.findViewWithTag(id);
    }

    @Override
    public void onSignInStateChanged() {
        super.onSignInStateChanged();
    }

    /**
     * In group mode this returns the inflated tree that the host attaches itself.
     */
    @Override
    public View getRootView() {
        return rootLayout;
    }

    private void initPlaceholder() {
    }
}
