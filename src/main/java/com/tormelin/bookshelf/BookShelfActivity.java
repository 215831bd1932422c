/*
 * Shows the bookshelf screen: a grid of shelf items whose column count and cover size come from
 * the shorter screen side, a title bar whose buttons change with folder depth and edit mode, and
 * an overlay panel for promoted books or an image. The activity is the view side of a presenter
 * pair. Taps, long presses, dialog choices and activity results go to the presenter, which answers
 * through onShelfDataUpdated, onShelfBooksLoaded, onShelfUpdate and the show methods. A weakly
 * held handler turns sort changes and refresh requests into presenter reloads, and a static field
 * exposes the live instance. When hosted inside a Changdu parent it drives that parent's drawer,
 * tabs and book store; onCreate builds the popup menu, layout metrics, edit panel and recycler
 * view before the gesture handler, and onDestroy releases them.
 */
package com.tormelin.bookshelf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.tormelin.Analytics;
import com.tormelin.ApplicationInit;
import com.tormelin.AppConstants;
import com.tormelin.BaseActivity;
import com.tormelin.ClickStatistics;
import com.tormelin.ContentType;
import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.analytics.EventReporter;
import com.tormelin.analytics.ExposureTracker;
import com.tormelin.analytics.PositionTracker;
import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.browser.filebrowser.FileBrowserManager;
import com.tormelin.bookread.offline.BookSaver;
import com.tormelin.changdulib.TextConverter;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.UrlUtil;
import com.tormelin.common.ClickGuard;
import com.tormelin.common.ShelfPopupMenu;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.guide.GuideHelper;
import com.tormelin.common.statusbar.StatusBarHelper;
import com.tormelin.download.DownloadData;
import com.tormelin.favorite.FavoriteManager;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.home.Changdu;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.libutil.ThreadPools;
import com.tormelin.mvp.BaseMvpActivity;
import com.tormelin.mvp.changelanguage.ChangeLanguageActivity;
import com.tormelin.mvp.devices.DeviceActivity;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.os.SystemUtil;
import com.tormelin.setting.AppSettings;
import com.tormelin.skin.SkinManager;
import com.tormelin.storage.StorageManager2;
import com.tormelin.tracking.PageTracked;
import com.tormelin.utilfile.file.FileUtil;
import com.tormelin.utils.dialog.ConfirmDialog2;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.widgets.GridSpacingItemDecoration;
import com.tormelin.zone.AdResourceUpdater;
import com.tormelin.zone.CountWatcher;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.ndaction.ToJifenCenterNdaction;
import com.tormelin.zone.push.PushManager;
import com.tormelin.zone.search.SearchActivity;
import com.tormelin.zone.sessionmanage.SessionBuilder;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.style.ZoneConfigManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.storage.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@PageTracked
public class BookShelfActivity extends BaseMvpActivity<BookShelfContract.BookShelfPresenter> implements BookShelfContract.BookShelfView {

    /**
     * Panel created at the end of initRecyclerView; onRecommendLoaded binds data into it and
     * reports exposure of its panel view.
     */
    SignPanel adHelper;
    /**
     * Grid adapter whose edit flag is the only source for isEditMode, so it must exist (built in
     * initRecyclerView) before any listener that calls isEditMode runs.
     */
    protected BookShelfRecyclerViewAdapter adapter;
    /**
     * Promoted books ticked in the overlay panel: bindShelfBook adds each bound book already
     * ticked, taps toggle membership, and addSelectedToShelf saves them and then clears the list.
     */
    ArrayList<ProtocolData.Response_8002_Book> selectedBooks = new ArrayList<ProtocolData.Response_8002_Book>();

    private FrameLayout titleBar;
    private View shelfContent;
    private View titleBarEdge;

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no shelf instance is alive.
     */
    public static BookShelfActivity current;

    private static final long DELAY_MILLIS = 1000L;

    /**
     * Id passed to showDialog by the sort menu entry; onCreateDialog recognises it and opens the
     * sort window.
     */
    private static final int SORT_DIALOG_ID = 3100;
    public static final int REQUEST_CODE_SHELF = 1020;
    public static final int REQUEST_CODE_LOGIN = 1001;
    protected static final String ADVERT_PREF_NAME = "advert_sp";
    /**
     * Handler codes: MSG_LOAD goes straight to a presenter reload, while MSG_RELOAD goes through
     * refreshShelf, which also hides the drag panel.
     */
    private static final int MSG_LOAD = 1;
    private static final int MSG_RELOAD = 2;
    /**
     * A result for this request reloads the shelf whatever its result code is.
     */
    private static final int REQUEST_CODE_RELOAD = 3;

    private static final int EVENT_SHELF_SHOW = 9001193;
    /**
     * Static, so the low-space check in onShelfVisible runs only once across resumes, until
     * onDestroy clears the flag.
     */
    private static boolean toastShown;

    /** A cover's size in pixels. */
    public static class CoverSize {
        public int coverWidth;
        public int coverHeight;
    }

    /**
     * Grid geometry shared by the adapter, the edit panel and the item decoration; the field
     * defaults are replaced by computeLayout in the constructor.
     */
    public static class ShelfLayoutMetrics {
        public int columnCount = 4;
        public int itemHeight = 210;
        private int coverWidth = 160;
        public int baseCoverWidth = 160;
        public int coverHeight = 160;
        private int gapWidth = 0;
        private int availableWidth;

        public ShelfLayoutMetrics() {
            coverWidth = (int) ResourceUtil.getDimension(R.dimen.book_shelf_cover_width);
            // The shorter screen side is used, so the column count is the same in portrait and
            // landscape.
            availableWidth = Math.min(ApplicationInit.appContext.getResources().getDisplayMetrics().heightPixels,
                    ApplicationInit.appContext.getResources().getDisplayMetrics().widthPixels);

            computeLayout();
        }

        /**
         * Aims for gaps of one fifth of a cover width and accepts a miss of a quarter of that
         * target. Example with 1000 px of content and 160 px covers: 6 columns leave 8 px gaps,
         * which is more than 8 px off the 32 px target, so the count drops to 5 with 50 px gaps.
         * Those are still 18 px off, so the cover is resized to 1000 / 5.8 = 172 px with 34 px
         * gaps.
         */
        public void computeLayout() {
            float contentWdith = availableWidth - ResourceUtil.getDimension(R.dimen.uniform_list_padding_left) - ResourceUtil.getDimension(R.dimen.uniform_list_padding_right);
            this.columnCount = (int) (contentWdith / this.coverWidth);
            this.gapWidth = (int) ((contentWdith - columnCount * coverWidth) / (columnCount - 1));

            // A column is dropped only while more than three remain, so this step never takes the
            // count below three.
            if (Math.abs(gapWidth - coverWidth * 0.2F) > (coverWidth * 0.2F) / 4F) {
                if (columnCount > 3) {
                    columnCount--;
                    gapWidth = (int) ((contentWdith - columnCount * coverWidth) / (columnCount - 1));
                }
            }
            // Second check, after the possible column drop. If the gaps are still off target, the
            // cover width is solved from content = n covers + (n - 1) gaps of 0.2 covers, and the
            // gap is then set to exactly 0.2 of that width.
            if (Math.abs(gapWidth - coverWidth * 0.2F) > (coverWidth * 0.2F) / 4F) {
                coverWidth = (int) (contentWdith / (columnCount + (columnCount - 1) * 0.2F));
                gapWidth = (int) (coverWidth * 0.2F);
            }

            // Height follows a 0.74 width-to-height cover ratio, and each item adds 20% below the
            // cover: a 172 px cover gives a 232 px cover height and a 278 px item.
            this.baseCoverWidth = this.coverWidth;
            this.coverHeight = (int) (this.baseCoverWidth / 0.74F);
            this.itemHeight = (int) (this.coverHeight * 1.2F);
        }
    }

    /**
     * Holds the activity weakly so queued messages do not keep a destroyed shelf alive; a message
     * that arrives after the activity is collected is dropped.
     */
    private static class ShelfHandler extends Handler {

        private final WeakReference<BookShelfActivity> activityRef;

        public ShelfHandler(BookShelfActivity act) {
            this.activityRef = new WeakReference<BookShelfActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                activityRef.get().handleShelfMessage(msg);
            }
        }

    }

    private UserHeadView mHeader;

    private ImageView completePoint;

    /**
     * Case-insensitive suffix test, so Book.NDL counts as well; the path must not be null.
     */
    public static boolean isNdlFileName(String path) {
        return path.toLowerCase().endsWith(".ndl");
    }

    public static boolean isNdlPath(String path) {
        return isNdlFileName(path);
    }

    /**
     * Returns true as soon as one item's path lacks the .ndl suffix, and an empty list gives
     * false. createDeleteDialog uses it to decide whether the delete-file option is offered.
     */
    public static boolean hasNonNdlBooks(List<BookshelfManager.BookShelfItem> list) {
        for (int i = 0; i < list.size(); i++) {
            BookshelfManager.BookShelfItem item = list.get(i);
            if (!isNdlPath(item.path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Attached to the user head through ClickGuard in initViews. In edit mode the click is only
     * tracked. Otherwise it reports the events, opens the parent's drawer through setParentLoading
     * and dismisses the popup menu.
     */
    private View.OnClickListener menuListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (isEditMode()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            Analytics.trackEvent(BookShelfActivity.this, "10012", "书架_按钮_菜单");
            EventReporter.report("Click", null, "20010000");
            PositionTracker.track(20030000L);
            setParentLoading(true);
            if (popupMenu.isShowing()) {
                popupMenu.dismiss();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    Button completeButton = null;
    Button editButton = null;
    private ShelfPopupMenu popupMenu = null;

    /**
     * Leaves select mode. The presenter then pushes fresh data through onShelfDataUpdated, which
     * switches the top buttons back.
     */
    private View.OnClickListener completeListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            PositionTracker.track(20020100L);
            getPresenter().setSelectMode(false, null);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * The add button toggles the popup menu, but it never opens the menu while the shelf is in
     * edit mode.
     */
    private View.OnClickListener wifiListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (popupMenu.isShowing()) {
                popupMenu.dismiss();
            } else if (!isEditMode()) {
                popupMenu.show();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Opens search and passes the tracked position on as an extra.
     */
    View.OnClickListener searchListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // When AppUtil.isClickAllowed rejects the click for this view (2000 ms), it is only
            // reported and nothing opens.
            if (!AppUtil.isClickAllowed(v.hashCode(), 2000)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            ClickStatistics.trackClick(BookShelfActivity.this, "SJ-SS-001", "书架-搜索");
            PositionTracker.track(20010000L);
            Intent intent = new Intent(BookShelfActivity.this, SearchActivity.class);
            intent.putExtra("track_position", 20010000L);
            startActivity(intent);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Dismisses the popup first; showDialog then routes to onCreateDialog, which shows the sort
     * window.
     */
    private View.OnClickListener sortListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            Analytics.trackEvent(BookShelfActivity.this, "10033", "书架_菜单_书架排序");
            PositionTracker.track(20020200L);
            ClickStatistics.trackClick(BookShelfActivity.this, "SJ-SZ-001", "书架-设置-排序");
            popupMenu.dismiss();
            showDialog(SORT_DIALOG_ID);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Uses the same 2000 ms per-view click check as search, then opens the file browser.
     */
    private View.OnClickListener localFileListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (!AppUtil.isClickAllowed(v.hashCode(), 2000)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            Analytics.trackEvent(BookShelfActivity.this, "10002", "书架_菜单_本地文件");
            popupMenu.dismiss();
            Intent intent = new Intent(BookShelfActivity.this, FileBrowser.class);
            startActivity(intent);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Enters select mode with nothing preselected and closes the parent's drawer. It serves both
     * the popup menu entry and the edit button.
     */
    private View.OnClickListener manageListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            ClickStatistics.trackClick(BookShelfActivity.this, "SJ-SZ-003", "书架-设置-书籍管理");
            PositionTracker.track(20020000L);
            if (popupMenu.isShowing()) {
                popupMenu.dismiss();
            }
            getPresenter().setSelectMode(true, null);
            closeParentMenu();
            Analytics.trackEvent(BookShelfActivity.this, "10032", "书架_菜单_书籍管理");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Does nothing unless the parent is the Changdu activity group; the flag is passed on to its
     * toggleDrawer.
     */
    private void setParentLoading(boolean isLoading) {
        Activity p = this.getParent();
        if (isInChangduActivityGroup(p))
            ((Changdu) p).toggleDrawer(isLoading);
    }

    private void reloadBookShelf() {
        getPresenter().reloadBookShelf();
    }

    /**
     * Grows the title bar by the top inset and pushes the content and the gradient edge below it.
     * Example: a 63 px inset and a 144 px bar give a 207 px bar, and both views get a 207 px top
     * margin. The three views must be found first, as onCreate does just before calling this.
     */
    private void layoutTitleBar() {
        int navigationBarPaddingTop = SmartBarUtils.getNavigationBarPaddingTop(this);
        float titleBarHeight = getResources().getDimension(R.dimen.syt_top_bar_height);

        titleBar.setPadding(titleBar.getPaddingLeft(), navigationBarPaddingTop, titleBar.getPaddingRight(), titleBar.getPaddingBottom());
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) titleBar.getLayoutParams();
        layoutParams.height = (int) (navigationBarPaddingTop + titleBarHeight);
        titleBar.setLayoutParams(layoutParams);

        FrameLayout.LayoutParams contentLayoutParams = (FrameLayout.LayoutParams) shelfContent.getLayoutParams();
        contentLayoutParams.topMargin = layoutParams.height;
        shelfContent.setLayoutParams(contentLayoutParams);

        contentLayoutParams = (FrameLayout.LayoutParams) titleBarEdge.getLayoutParams();
        contentLayoutParams.topMargin = layoutParams.height;
        titleBarEdge.setLayoutParams(contentLayoutParams);

        Drawable edgeDrawable = DrawableFactory.createGradientDrawable(this, new int[]{Color.parseColor("#fff6f7"), Color.parseColor("#ffffff")}, GradientDrawable.Orientation.TOP_BOTTOM, 0, 0, 0);
        SystemUtil.setBackground(titleBarEdge, edgeDrawable);
    }

    private int savedSortType;
    private int savedSortOrder;

    /**
     * Takes a snapshot of the sort type and order; isSortChanged compares the live settings with
     * this snapshot.
     */
    private void saveSortSettings() {
        savedSortType = AppSettings.getInstance().getSortType();
        savedSortOrder = AppSettings.getInstance().getSortOrder();
    }

    private boolean isSortChanged() {
        return savedSortType != AppSettings.getInstance().getSortType() || savedSortOrder != AppSettings.getInstance().getSortOrder();
    }

    /**
     * Called once per instance from onShelfDataUpdated. A parent that is not a Changdu, or a
     * missing parent, throws inside the try, and the exception is only printed.
     */
    private void refreshChanduParent() {
        try {
            ((Changdu) getParent()).initAfterLogin(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeParentMenu() {
        try {
            ((Changdu) getParent()).closeDrawerIfOpen();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * MSG_LOAD reloads through the presenter directly, MSG_RELOAD goes through refreshShelf, and
     * any other code is ignored.
     */
    private void handleShelfMessage(Message msg) {
        int what = msg.what;
        if (what != MSG_LOAD) {
            if (what == MSG_RELOAD) {
                refreshShelf(false);
            }
        } else {
            reloadBookShelf();
        }
    }

    /**
     * Runs BookshelfManager.scan on the shared pool so the UI thread is not blocked; it is started
     * from onCreate and from every onShelfVisible.
     */
    private void runBackgroundScan() {
        ThreadPools.executor.execute(new Runnable() {
            @Override
            public void run() {
                BookshelfManager.scan();
            }
        });
    }

    /**
     * Handles three states. Edit mode shows only the complete button. The root folder outside edit
     * mode shows add, search and, when languageVisible is set, the language switch. A subfolder
     * outside edit mode shows only the edit button. The image views are looked up lazily in case
     * initTopBar has not run yet.
     */
    private void updateTopButtons(String key, boolean isEditMode) {
        boolean isRoot = AppConstants.rootBookClass.equalsIgnoreCase(key);

        if (isEditMode) {
            completeButton.setVisibility(View.VISIBLE);
            if (wifiImg == null)
                wifiImg = (ImageView) this.findViewById(R.id.shelf_wifi_img);
            if (this.searchImg == null) {
                searchImg = (ImageView) this.findViewById(R.id.shelf_search_img);
                searchImg.setOnClickListener(searchListener);
            }
            searchImg.setVisibility(View.GONE);

            wifiImg.setVisibility(View.GONE);
            languageGroup.setVisibility(View.GONE);
            // Clearing the listener and the image stops the hidden add button from reacting or
            // keeping a bitmap; the root branch restores both.
            wifiImg.setOnClickListener(null);
            wifiImg.setImageBitmap(null);
            if (null != editButton)
                editButton.setVisibility(View.GONE);

        } else {
            if (isRoot) {
                if (wifiImg == null)
                    wifiImg = (ImageView) this.findViewById(R.id.shelf_wifi_img);
                wifiImg.setVisibility(View.VISIBLE);
                wifiImg.setOnClickListener(wifiListener);
                if (this.searchImg == null) {
                    searchImg = (ImageView) this.findViewById(R.id.shelf_search_img);
                    searchImg.setOnClickListener(searchListener);
                }
                searchImg.setVisibility(View.VISIBLE);
                this.searchImg.setImageDrawable(SkinManager.getInstance().getDrawable("btn_shop_search_selector"));
                this.wifiImg.setImageDrawable(SkinManager.getInstance().getDrawable("add_xx"));

                if (languageGroup != null) {
                    languageGroup.setVisibility(languageVisible ? View.VISIBLE : View.GONE);
                }

                completeButton.setVisibility(View.GONE);
                if (null != editButton)
                    editButton.setVisibility(View.GONE);

            } else {
                if (null != editButton)
                    editButton.setVisibility(View.VISIBLE);
                completeButton.setVisibility(View.GONE);
                if (wifiImg == null)
                    wifiImg = (ImageView) this.findViewById(R.id.shelf_wifi_img);
                wifiImg.setVisibility(View.GONE);
                wifiImg.setOnClickListener(null);
                wifiImg.setImageBitmap(null);

                if (languageGroup != null) {
                    languageGroup.setVisibility(View.GONE);
                }

                if (this.searchImg == null) {
                    searchImg = (ImageView) this.findViewById(R.id.shelf_search_img);
                    searchImg.setOnClickListener(searchListener);
                }
                searchImg.setVisibility(View.GONE);
            }
        }
    }

    private void showSyncPanel() {
        if (syncPanel != null)
            syncPanel.setVisibility(View.VISIBLE);
    }

    /**
     * With no session or an empty head URL the default avatar is used. The VIP badge shows only
     * for a session whose isVip is set, and uses that session's vipIcon.
     */
    private void updateUserHead() {
        UserSession session = SessionManager.getCurrent();
        String headUrl;
        if (session == null) {
            headUrl = "";
        } else {
            headUrl = session.getHeadUrl();
        }
        if (StringUtil.isEmpty(headUrl)) {
            mHeader.setHeadResource(R.drawable.default_avatar);
        } else {
            mHeader.setHeadUrl(headUrl);
        }
        mHeader.setVip(session != null && session.isVip, session != null ? session.vipIcon : "");
    }

    /**
     * Metrics are computed here before the edit panel, which takes them, and before onCreate calls
     * initRecyclerView. The edit panel is built only once: its shortcut callback routes to the
     * presenter's folder click, and its long press opens the drag panel only in edit mode.
     */
    private void initViews() {
        initLayoutMetrics();
        if (bookShelfHelper == null) {
            bookShelfHelper = new BookShelfEditPanel(this, new BookShelfEditPanel.ShortcutCreator() {
                @Override
                public void createShortcut(BookshelfManager.BookShelfItem item) {
                    getPresenter().onFolderItemClick(item);
                }
            }, layoutMetrics, new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (adapter.isEdit()) {
                        gestureHandler.showPanel(v);
                        return true;
                    }
                    return false;
                }
            });
        }
        initRefreshHelper();
        // The menu listener is wrapped in ClickGuard before it is attached to the head view.
        mHeader.setOnClickListener((View.OnClickListener) new ClickGuard<>().wrap(menuListener));
        updateUserHead();
        initUplevelButton();
        initTopBar();
        showSyncPanel();
    }

    /**
     * The option view flips its selected state on each tap and starts unselected. Confirm always
     * passes that state to confirmDelete, then either removes invalid books (selected) or just
     * refreshes the shelf. Cancel dismisses the dialog itself.
     */
    private Dialog showClearBadBookDialog(BookshelfManager.BookShelfItem item) {
        View view = getLayoutInflater().inflate(R.layout.layout_clear_bad_bookshelf_item, null);
        view.findViewById(R.id.delete_hint);
        final View deleteOption = view.findViewById(R.id.delete_option);
        deleteOption.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        final ConfirmDialog2 dialog = new ConfirmDialog2(this, R.string.download_title,
                view, R.string.cancel, R.string.common_btn_confirm);
        dialog.setCallback(new ConfirmDialog2.Callback() {
            @Override
            public void onConfirm(int which) {
                boolean selected = deleteOption.isSelected();
                getPresenter().confirmDelete(selected);
                if (selected) {
                    getPresenter().removeInvalidBooks();
                } else {
                    refreshShelf(true);
                }
            }

            @Override
            public void onCancel(int which) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * The file-delete option is shown only when the batch holds an entry without the .ndl suffix.
     * When it is hidden it stays unselected, so confirm passes false. Cancel does nothing here.
     */
    private Dialog createDeleteDialog(List<BookshelfManager.BookShelfItem> batchList) {
        View view = getLayoutInflater().inflate(R.layout.layout_delete_bookshelf_item, null);
        view.findViewById(R.id.delete_hint);
        final View deleteOption = view.findViewById(R.id.delete_option);
        deleteOption.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        deleteOption.setVisibility(hasNonNdlBooks(batchList) ? View.VISIBLE : View.GONE);
        ConfirmDialog2 dialog = new ConfirmDialog2(this, R.string.delete_hint, view,
                R.string.cancel, R.string.common_btn_confirm);
        dialog.setCallback(new ConfirmDialog2.Callback() {
            @Override
            public void onConfirm(int which) {
                getPresenter().confirmDelete(deleteOption.isSelected());
            }

            @Override
            public void onCancel(int which) {
            }
        });
        return dialog;
    }

    /**
     * The watcher is started only once. Each count change asks the presenter to refresh counts,
     * with failures only printed, and a positive count also calls PushManager.refresh.
     */
    private void initRefreshHelper() {
        if (refreshHelper == null) {
            refreshHelper = new CountWatcher();
            refreshHelper.start(true, new CountWatcher.Callback() {
                @Override
                public void onCountChanged(int count) {
                    try {
                        getPresenter().refreshCount();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (count > 0) {
                        PushManager.refresh();
                    }
                }
            });
        }
    }

    /**
     * The null check on syncPanel makes this run only once. The language dot starts visible unless
     * the stored flag was cleared earlier. Tapping the language group clears that flag
     * permanently, hides the dot and opens the language screen.
     */
    private void initTopBar() {
        if (syncPanel == null) {
            syncPanel = (LinearLayout) findViewById(R.id.panel_btn_sync);
            completeButton = (Button) findViewById(R.id.shelf_complete_btn);
            languageGroup = find(R.id.change_language_group);
            languagePoint = find(R.id.change_language_point_icon);
            boolean showLanguagePoint = StorageManager2.getPrefs().getBoolean("showChangeLanguagePoint", true);
            languagePoint.setVisibility(showLanguagePoint ? View.VISIBLE : View.GONE);
            SystemUtil.setBackground(completeButton, SkinManager.getInstance().getDrawable("btn_topbar_edge_selector"));
            completeButton.setTextColor(SkinManager.getInstance().getColorStateList("btn_topbar_text_selector"));
            wifiImg = (ImageView) findViewById(R.id.shelf_wifi_img);
            searchImg = (ImageView) findViewById(R.id.shelf_search_img);
            editButton = (Button) findViewById(R.id.shelf_edit_btn);
            editButton.setTextColor(SkinManager.getInstance().getColorStateList("btn_topbar_text_selector"));
            SystemUtil.setBackground(editButton, SkinManager.getInstance().getDrawable("btn_topbar_edge_selector"));
            completeButton.setOnClickListener(completeListener);
            wifiImg.setOnClickListener(wifiListener);
            searchImg.setOnClickListener(searchListener);
            editButton.setOnClickListener(manageListener);
            languageGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    PositionTracker.track(20060000L);
                    languagePoint.setVisibility(View.GONE);
                    StorageManager2.getPrefs().putBoolean("showChangeLanguagePoint", false);
                    ChangeLanguageActivity.start(BookShelfActivity.this);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * The popup is dismissed before the 1000 ms click check, so even a rejected tap closes the
     * menu. An accepted tap goes to the presenter's back handling.
     */
    private void initUplevelButton() {
        Button uplevelButton = (Button) findViewById(R.id.btn_uplevel);
        if (uplevelButton != null) {
            SystemUtil.setBackground(uplevelButton, SkinManager.getInstance().getDrawable("btn_topbar_back_selector"));
            uplevelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (popupMenu.isShowing()) {
                        popupMenu.dismiss();
                    }
                    if (!AppUtil.isClickAllowed(v.hashCode(), 1000)) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    getPresenter().onBackPressed();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * Also serves as the run-once marker for initTopBar.
     */
    private LinearLayout syncPanel;
    private ImageView wifiImg;
    private ImageView searchImg;
    private View languageGroup;
    private View languagePoint;

    private View showButton;
    private TextView gotoLocalButton;
    private TextView gotoNewBookButton;
    private BookShelfRecyclerView recyclerView;
    private IDrawablePullover imagePuller;

    /**
     * Created in onCreate after the recycler view and the edit panel. It is null before that and
     * after onDestroy, so callers check it first.
     */
    private GestureHandler gestureHandler = null;

    private CountWatcher refreshHelper = null;

    private BookShelfEditPanel bookShelfHelper = null;

    /**
     * Bottom bar for edit mode; its callbacks pass reset, open, move and delete to the presenter.
     */
    private EditBarHelper editBar;

    private HashMap<String, Integer> stringIntMap = new HashMap<String, Integer>();

    /**
     * Remembered so that updateTopButtons can restore the language switch when the shelf returns
     * to the root.
     */
    private boolean languageVisible = false;
    private boolean completePointVisible = false;

    /**
     * Reads the adapter's flag, so it must not be called before initRecyclerView.
     */
    public boolean isEditMode() {
        return adapter.isEdit();
    }

    public boolean isPopupShowing() {
        return popupMenu.isShowing();
    }

    /**
     * While true, dispatchTouchEvent skips the drag handler. onShelfBooksLoaded and
     * setInterceptTouch set it.
     */
    public boolean isInterceptingTouch() {
        return interceptTouch;
    }

    /** A shelf item is being dragged. */
    public boolean isDragging() {
        return gestureHandler != null && gestureHandler.isShowing();
    }

    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /** The shelf guide has closed: the shelf shows its current content. */
    public void onGuideFinished() {
        refreshShelf(false);
    }

    /** The logged-on device count is within bounds again: it is kept and the device tip goes. */
    public void updateDeviceNum(int deviceNum) {
        if (SessionManager.getCurrent() != null) {
            SessionManager.getCurrent().logonDeviceNum = deviceNum;
        }
        if (vipDeviceTip != null) {
            vipDeviceTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void showBookGuideDialog() {
        new BookShelfMenuWindow(this).show();
    }

    /**
     * A tap while the popup is open only closes the popup and is not passed to the presenter.
     */
    public void onBookItemClick(BookshelfManager.BookShelfItem item) {
        if (popupMenu.isShowing()) {
            popupMenu.dismiss();
            return;
        }

        getPresenter().onItemClick(item);
    }

    @Override
    public void onFolderOpened(BookshelfManager.BookShelfItem item) {
        bookShelfHelper.showEditPanel(item);

        if (item != null && item.isFolder()) {
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    GuideHelper.show(BookShelfActivity.this, GuideHelper.GuideType.book_shelf_foder);
                }
            }.sendEmptyMessageDelayed(0, 300);
        }

    }

    @Override
    public void onSearchKeyword(String s) {
        bookShelfHelper.moveToFolder(s);
    }

    @Override
    public void showAdBooks(ArrayList<ProtocolData.Response_8002_Book> books) {
        findViewById(R.id.show_detail).setVisibility(View.GONE);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ad_books);
        for (int i = 0; i < books.size(); i++) {
            View v = View.inflate(this, R.layout.shelf_book_layout, null);
            v.setLayoutParams(getAdItemParams());
            bindShelfBook(v, books.get(i), imagePuller);
            linearLayout.addView(v);
            if (i == 2) {
                break;
            }
        }
        linearLayout.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(BookShelfActivity.this, R.anim.fade_in);
        animation.setDuration(600);
        findViewById(R.id.shelf_ad_view).startAnimation(animation);
        findViewById(R.id.shelf_ad_view).setVisibility(View.VISIBLE);
        Animation animation1 = AnimationUtils.loadAnimation(BookShelfActivity.this, R.anim.in_from_bottom);
        animation1.setDuration(300);
        findViewById(R.id.ad_panel).startAnimation(animation1);
        findViewById(R.id.ad_panel).setVisibility(View.VISIBLE);
        Changdu.setTabBarVisibility(this, View.GONE);
    }

    public void requestShelfContent() {
        getPresenter().requestPushBooks();
    }

    /**
     * Reloads through the presenter and then hides the drag panel if there is one; any exception
     * is printed and swallowed.
     */
    public void refreshShelf(boolean instantCallback) {
        try {
            getPresenter().reloadBookShelf();
            if (null != gestureHandler) {
                gestureHandler.hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts MSG_RELOAD, so the refresh runs later on the handler's thread instead of inside the
     * caller.
     */
    public void sendRefreshMessage() {
        handler.sendEmptyMessage(MSG_RELOAD);
    }

    @Override
    public void openGameCenter() {
        Analytics.trackEvent(BookShelfActivity.this, "10046", "书架_游戏_更多游戏");
        Intent intent = new Intent(this, ShowInfoBrowserActivity.class);
        intent.putExtra("code_visit_url", UrlUtil.buildUrl(AppConstants.gameCenterUrl));
        startActivity(intent);
    }

    /**
     * Gives the hide button both normal focus and touch-mode focus, when the layout contains it.
     */
    void focusHideButton() {
        if (findViewById(R.id.hide_btn) != null) {
            findViewById(R.id.hide_btn).requestFocus();
            findViewById(R.id.hide_btn).requestFocusFromTouch();
        }
    }

    @Override
    public void openNewUserGift(String url) {
        ClickStatistics.trackClick(BookShelfActivity.this, "SJ-XS-001", "书架-新手礼包");
        Intent intent = new Intent(this, ShowInfoBrowserActivity.class);
        intent.putExtra("code_visit_url", UrlUtil.buildUrl(url));
        startActivityForResult(intent, 1000);
    }

    private boolean interceptTouch = false;

    public void setInterceptTouch(boolean b) {
        this.interceptTouch = b;
    }

    /**
     * Scales the image to the full screen width and keeps its aspect ratio: a 600×300 bitmap on a
     * 1080 px screen gets a height of 300 × 1080 / 600 = 540. It returns early when the layout has
     * no ad image or a computed side is zero. In this image mode the add-to-shelf button is
     * hidden.
     */
    public void showAdImage(Bitmap bitmap, String key) {
        if (findViewById(R.id.ad_image) == null)
            return;

        findViewById(R.id.add_to_shelf).setVisibility(View.GONE);
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = bh * width / bw;
        if (width == 0 || height == 0)
            return;
        ImageView imageView = (ImageView) findViewById(R.id.ad_image);

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(BookShelfActivity.this, R.anim.fade_in);
        animation.setDuration(600);
        findViewById(R.id.shelf_ad_view).startAnimation(animation);
        findViewById(R.id.shelf_ad_view).setVisibility(View.VISIBLE);
        Animation animation1 = AnimationUtils.loadAnimation(BookShelfActivity.this, R.anim.in_from_bottom);
        animation1.setDuration(300);
        findViewById(R.id.ad_panel).startAnimation(animation1);
        findViewById(R.id.ad_panel).setVisibility(View.VISIBLE);
        Changdu.setTabBarVisibility(this, View.GONE);
    }


    private View vipDeviceTip;

    /**
     * The first call inflates the stub, which makes the tip visible, and wires both taps; later
     * calls only show it again. The listeners are set once and so keep the type from the first
     * call. Closing stores that type, and tapping the content also opens the device list.
     */
    public void saveVipDeviceTipShown(final int type) {
        if (vipDeviceTip == null) {
            ((ViewStub) this.findViewById(R.id.vip_device_tip_stub)).inflate();
            vipDeviceTip = findViewById(R.id.vip_device_tip);
            vipDeviceTip.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    hideVipDeviceTip(type);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            vipDeviceTip.findViewById(R.id.vip_device_tip_content).setOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    hideVipDeviceTip(type);
                    DeviceActivity.start(BookShelfActivity.this);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else
            vipDeviceTip.setVisibility(View.VISIBLE);
    }

    @Override
    public void onShelfUpdate(BookShelfContract.BookShelfPresenter.ShelfUpdate update) {
        if (gestureHandler != null)
            gestureHandler.update(update);
    }

    public void setLanguageVisible(boolean visible) {
        languageVisible = visible;

        if (languageGroup != null) {
            languageGroup.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Recomputes the grid geometry from the current screen size and resources.
     */
    void initLayoutMetrics() {
        layoutMetrics = new ShelfLayoutMetrics();
    }

    /**
     * Callers pass showLeft as whether the path is the root. The up-level button shows only
     * outside edit mode when the left area exists and is hidden. At the root the left area is
     * visible and the button is gone; in a subfolder the left area is gone and the button shows.
     */
    public void updateUplevelVisibility(boolean showLeft, boolean isEdit) {
        View shelfLeft = findViewById(R.id.shelf_left_rl);
        if (shelfLeft != null) {
            shelfLeft.setVisibility(showLeft ? View.VISIBLE : View.GONE);
        }

        boolean isHidden = isEdit || shelfLeft == null || shelfLeft.getVisibility() != View.GONE;

        Button uplevelButton = (Button) findViewById(R.id.btn_uplevel);
        if (uplevelButton != null) {
            SystemUtil.setBackground(uplevelButton, SkinManager.getInstance().getDrawable("btn_topbar_back_selector"));
            uplevelButton.setVisibility(isHidden ? View.GONE : View.VISIBLE);
        }
    }

    private ShelfLayoutMetrics layoutMetrics;
    private ShelfHandler handler = new ShelfHandler(this);

    public BookShelfActivity() {
        this.defaultValue = -1;
    }

    public void resetPendingState() {

    }

    public void resetCustomState() {
    }

    @Override
    public boolean isNeedExcuteFlingExit() {
        return false;
    }

    /**
     * Stores the flag, refreshes the head outside edit mode and toggles the dot. onCreate also
     * applies the stored flag once the views exist.
     */
    public void setCompletePointVisible(boolean visible) {
        completePointVisible = visible;

        if (!isEditMode()) {
            updateUserHead();
        }

        if (completePointVisible)
            completePoint.setVisibility(View.VISIBLE);
        else
            completePoint.setVisibility(View.GONE);
    }

    private final int defaultValue;

    @Override
    public void showClearBadBookPrompt(BookshelfManager.BookShelfItem item) {
        Dialog dialog = showClearBadBookDialog(item);
        dialog.show();
    }

    /**
     * The root shows the skin's app name on the title background. Any other path shows its last
     * segment through TextConverter, so /books/Fiction shows Fiction, with the title text colour
     * and no background. The path must not be null.
     */
    public void updateTitleLabel(String currentPath) {
        TextView labelView = (TextView) findViewById(R.id.label_top);
        if (labelView != null) {
            if (AppConstants.rootBookClass.equalsIgnoreCase(currentPath)) {
                labelView.setVisibility(View.VISIBLE);
                Drawable drawable = SkinManager.getInstance().getDrawable("shelf_title_bg");

                labelView.setText(SkinManager.getInstance().getString("app_name"));
                SystemUtil.setBackground(labelView, drawable);
            } else {
                SystemUtil.setBackground(labelView, null);
                String path1 = currentPath.substring(currentPath.lastIndexOf("/") + 1);
                ((TextView) findViewById(R.id.label_top)).setText(TextConverter.convert(path1));
                labelView.setTextColor(SkinManager.getInstance().getColor("uniform_top_bar_title_color"));
            }
        }
    }

    @Override
    public void showAdPanel(final ProtocolData.Response_3009_Item item) {
        if (item.books.size() != 0) {
            showAdBooks(item.books);
        } else {
            String imgUrl = item.imgUrl;

            if (imgUrl != null && imgUrl.length() > 0) {
                if (TextUtils.isEmpty(item.linkUrl)) {
                    findViewById(R.id.show_detail).setVisibility(View.GONE);
                }
                imagePuller.pullDrawable(BookShelfActivity.this, item.imgUrl, R.drawable.default_big_avatar,
                        0, 0, new IDrawablePullover.DisplayCallbackAdapter() {
                            @Override
                            public void onBitmapLoaded(int type, Bitmap resouce, String url) {
                                showAdImage(resouce, url);
                            }
                        });
            }
        }
        ((TextView) findViewById(R.id.ad_title_text)).setText(item.title);
        findViewById(R.id.show_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                openAdLink(item.linkUrl);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        findViewById(R.id.ad_image).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                openAdLink(item.linkUrl);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        findViewById(R.id.add_to_shelf).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                addSelectedToShelf();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        findViewById(R.id.close_ad).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                findViewById(R.id.ad_panel).setVisibility(View.GONE);
                findViewById(R.id.shelf_ad_view).setVisibility(View.GONE);
                Changdu.setTabBarVisibility(BookShelfActivity.this, View.VISIBLE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        findViewById(R.id.shelf_ad_view).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                findViewById(R.id.ad_panel).setVisibility(View.GONE);
                findViewById(R.id.shelf_ad_view).setVisibility(View.GONE);
                Changdu.setTabBarVisibility(BookShelfActivity.this, View.VISIBLE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }


    private boolean initialized = false;

    /**
     * With interceptTouch set, events go straight to normal dispatch. Otherwise, in edit mode with
     * a single pointer, the gesture handler may consume the event. Any Throwable it raises is
     * printed and the event is then dispatched normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            if (interceptTouch) {
                return super.dispatchTouchEvent(ev);
            }

            if (null != adapter && adapter.isEdit() && ev.getPointerCount() == 1 && gestureHandler != null
                    && gestureHandler.handleTouch(ev)) {
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * After the normal finish it stops the ad resource updater, resets preferences and releases
     * BookshelfManager.
     */
    @Override
    public void finish() {
        super.finish();
        AdResourceUpdater.stop();
        resetPreferences();
        BookshelfManager.release();
    }


    @Override
    public void onShelfBooksLoaded(List<BookshelfManager.BookShelfItem> list, String key) {
        interceptTouch = true;
        bookShelfHelper.showFolderList(BookPathUtil.buildFolderList(list, key), AppConstants.rootBookClass.equalsIgnoreCase(key));
    }

    /**
     * With nothing ticked only a toast is shown. Otherwise a waiting dialog appears and the files
     * are handled on the shared pool. When that is done the selection is cleared, the overlay
     * closed, the tab bar restored and the shelf refreshed.
     */
    public void addSelectedToShelf() {
        if (selectedBooks.size() == 0) {
            ToastUtil.show(getResources().getString(R.string.no_book_select_hite));
            return;
        }
        new AsyncTask<Void, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                // Keeps the storage root when the ensured directory is that root and otherwise
                // switches to the data root; an empty result is left unchanged.
                String root = StorageUtils.ensureStorageDir();
                if (!TextUtils.isEmpty(root)) {
                    if (root.equals(StorageUtils.getStorageRoot())) {
                        root = StorageUtils.getStorageRoot();
                    } else {
                        root = StorageUtils.getDataRoot();
                    }
                }

                for (int a = 0; a < selectedBooks.size(); a++) {
                    ProtocolData.Response_8002_Book book = selectedBooks.get(a);
                    File storeFile = new File(root, selectedBooks.get(a).bookName + ".ndl");

                    // Finds a free .ndl name by appending a counter to the book's current name and
                    // renaming the book to match: if A.ndl exists, A1.ndl is checked and the book
                    // becomes A1.
                    int index = 0;
                    while (storeFile.exists()) {
                        index++;
                        storeFile = new File(root, selectedBooks.get(a).bookName + index + ".ndl");
                        book.bookName = book.bookName + index;
                    }
                    BookSaver.saveBookInBackground(false, book.bookName, book.bookId + "",
                            5, book.readOnlineHref, -1, 0, false, null);

                    BookshelfManager.removeFile(storeFile);
                }
                return Boolean.TRUE;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                selectedBooks.clear();

                findViewById(R.id.shelf_ad_view).setVisibility(View.GONE);
                Changdu.setTabBarVisibility(BookShelfActivity.this, View.VISIBLE);
                hideWaiting();
                refreshShelf(true);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showWaiting(1);
            }
        }.executeOnExecutor(ThreadPools.executor);

    }

    @Override
    public ContentType getActivityType() {
        return ContentType.bookshelf;
    }

    @Override
    public void showShelfAd(ProtocolData.ShelfAdInfo info) {
        if (info != null && info.admobAdList != null) {
            adapter.setShelfAd(info);
        }
    }

    @Override
    public void onRecommendLoaded(ProtocolData.Response_3525 item) {
        adHelper.bind(item);

        ExposureTracker.trackExposure(adHelper.panel, "20040000");
    }

    @Override
    protected BookShelfContract.BookShelfPresenter createPresenter() {
        return new BookShelfPresenter(this);
    }

    @Override
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Called from onResume. It starts a background scan, refreshes the Changdu parent's tabs and
     * float view, and applies a 3000 ms frame setting for the shelf event. The low-space check
     * with 1024 runs only while toastShown is false, and toastShown is then set in every case, so
     * the check runs once until onDestroy clears it. Finally the hide button takes focus.
     */
    public void onShelfVisible() {
        runBackgroundScan();
        Activity parent = getParent();
        if (null != parent && parent instanceof Changdu) {
            Changdu changdu = (Changdu) parent;
            changdu.refreshTabs(false);
            changdu.onFloatViewResumed();
        }

        AppUtil.applyFrameSetting(EVENT_SHELF_SHOW, 1000 * 3);

        if (!toastShown) {
            AppUtil.checkShelfSpace(1024L, R.string.availale_not_enough_shelf);
        }

        toastShown = true;

        focusHideButton();
    }

    private LinearLayout.LayoutParams adItemParams = null;

    /**
     * One cached params object with weight 1 is shared by every promoted book view, so each view
     * gets an equal share of the row.
     */
    LinearLayout.LayoutParams getAdItemParams() {
        if (adItemParams == null) {
            adItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            adItemParams.weight = 1.0F;
        }
        return adItemParams;
    }

    /**
     * First it always closes the overlay and restores the tab bar. A normalised URL starting with
     * ndaction: goes to the action dispatcher. Any other non-empty URL opens the in-app browser,
     * which receives the original linkUrl. An empty URL opens nothing.
     */
    public void openAdLink(String linkUrl) {
        findViewById(R.id.shelf_ad_view).setVisibility(View.GONE);
        Changdu.setTabBarVisibility(this, View.VISIBLE);
        String url = ZoneConfigManager.keepString(linkUrl);
        if (url.indexOf("ndaction:") == 0) {
            NdActionDispatcher.getInstance((Activity) mContext).dispatch(null, url, null, null, true);
        } else if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(BookShelfActivity.this, ShowInfoBrowserActivity.class);
            intent.putExtra("code_visit_url", linkUrl);
            startActivity(intent);
        }
    }

    /**
     * Every result first goes to the file browser manager and the edit panel, and then only the
     * first matching branch runs. Login or points results with OK refresh the data, and 10030 with
     * OK refreshes on show. REQUEST_CODE_RELOAD and 1000 reload whatever the result. 100858687
     * either opens a store URL in the parent (OK) or an online reading URL (result 1).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        FileBrowserManager.onActivityResult(requestCode, resultCode, data);

        if (bookShelfHelper != null)
            bookShelfHelper.onFolderActivityResult(requestCode, resultCode, data);

        if ((requestCode == REQUEST_CODE_LOGIN || requestCode == ToJifenCenterNdaction.REQUEST_CODE) && resultCode == Activity.RESULT_OK) {
            getPresenter().refreshData();
        } else if (requestCode == 10030 && resultCode == Activity.RESULT_OK) {
            getPresenter().refreshOnShow();
        } else if (requestCode == REQUEST_CODE_RELOAD) {
            getPresenter().reloadBookShelf();
        } else if (requestCode == 100858687 && resultCode == Activity.RESULT_OK) {
            String url = data.getExtras().getString("url");
            if (!TextUtils.isEmpty(url)) {
                Activity parent = getParent();
                if (null != parent && parent instanceof Changdu) {
                    Changdu changdu = (Changdu) parent;
                    changdu.openBookStoreUrl(url, true);
                }
            }
        } else if (requestCode == 100858687
                && resultCode == 1) {
            String onlineReadUrl = null;
            if (null != data) {
                onlineReadUrl = data.getStringExtra("read_url");
            }

            if (!TextUtils.isEmpty(onlineReadUrl)) {
                NdActionDispatcher.getInstance(this).handleUrl(onlineReadUrl, false);
            }
        } else if (requestCode == 1000) {
            reloadBookShelf();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }


    /**
     * The static current is set first. The popup menu is built before initViews because the
     * listeners wired there read popupMenu. View setup runs inside a try, so a failure is logged
     * and creation goes on with what was built; the gesture handler needs both the recycler view
     * and the edit panel. The title bar layout needs its three views, which are found just before
     * it. The first shelf load and the push-book request come last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        setContentView(R.layout.shelf_layout);
        imagePuller = DrawablePulloverHolder.getPullover();
        mHeader = (UserHeadView) findViewById(R.id.shelf_complete_button);
        completePoint = (ImageView) findViewById(R.id.shelf_complete_button_point);
        disableFlingExit();

        AppUtil.enableHardwareAcceleration(getWindow());
        FavoriteManager.getInstance().save();
        int[] menuItems = new int[]{R.string.menu_lib_shelf_manger, R.string.menu_lib_shelf_sort};
        int[] menuIcons = new int[]{R.drawable.edit_sel_shelf, R.drawable.sort_selector_shelf, R.drawable.wifi_selector_shelf};
        View.OnClickListener[] menuListeners = new View.OnClickListener[]{
                manageListener, sortListener};
        // With a transparent status bar the add button only changes its selected state. Otherwise
        // it also plays the rotate animation on show and rotate_back on hide.
        popupMenu = new ShelfPopupMenu(this, menuItems, menuIcons, menuListeners, new ShelfPopupMenu.MenuStateCallback() {

            @Override
            public void onShow() {
                if (StatusBarHelper.isTransparent()) {
                    wifiImg.setSelected(true);
                } else {
                    wifiImg.setSelected(false);
                    wifiImg.startAnimation(SkinManager.getInstance().getAnimation("rotate"));
                }
            }

            @Override
            public void onHide() {
                if (StatusBarHelper.isTransparent()) {
                    wifiImg.setSelected(false);
                } else {
                    // 反向的动画
                    wifiImg.setSelected(false);
                    wifiImg.startAnimation(SkinManager.getInstance().getAnimation("rotate_back"));
                }
            }

        });
        try {
            runBackgroundScan();
            initViews();
            initRecyclerView();

            gestureHandler = new GestureHandler(this, recyclerView, bookShelfHelper);
        } catch (Exception e) {
            LogUtil.logError(e);
        }
        // Applies any dot state that was set before the views existed.
        if (completePointVisible)
            completePoint.setVisibility(View.VISIBLE);
        else
            completePoint.setVisibility(View.GONE);
        mHeader.requestLayout();
        editBar = new EditBarHelper(this, new EditBarHelper.EditBarCallback() {
            @Override
            public void onReset() {
                getPresenter().resetSelection();
            }

            @Override
            public void onOpen() {
                getPresenter().openSingle();
            }

            @Override
            public void onMove() {
                getPresenter().showMoveDialog();
            }

            @Override
            public void onDelete() {
                getPresenter().showDeleteConfirm();
            }
        });

        titleBar = (FrameLayout) findViewById(R.id.shelf_titlebar);
        shelfContent = findViewById(R.id.shelf_content);
        titleBarEdge = findViewById(R.id.shelf_title_bar_edge);

        Drawable background = SkinManager.getInstance().getDrawable("book_shelf_bg_drawable");

        SystemUtil.setBackground(findViewById(R.id.bookshelf_bg), background);

        layoutTitleBar();
        initGotoButtons();
        getPresenter().reloadBookShelf();
        requestShelfContent();
    }

    /**
     * Handles the sort id by showing its own sort window and always returns null, so the activity
     * manages no Dialog. Each sort change reports mode 0 or 1 and position 0 to 2 to analytics,
     * then posts MSG_LOAD so the reload runs through the handler. Other values are not reported
     * but still cause a reload.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == SORT_DIALOG_ID) {
            ShelfSortWindow window = new ShelfSortWindow(this, new ShelfSortWindow.SortListener() {
                @Override
                public void onSortChanged(int position, int mode) {
                    switch (mode) {
                        case 0:
                            Analytics.trackEvent(BookShelfActivity.this, "10018", "书架_排序_文件夹在前");
                            break;

                        case 1:
                            Analytics.trackEvent(BookShelfActivity.this, "10019", "书架_排序_文件夹在后");
                            break;
                    }

                    switch (position) {
                        case 0:
                            Analytics.trackEvent(BookShelfActivity.this, "10020", "书架_排序_按书籍名称（A-Z）");
                            break;
                        case 1:
                            Analytics.trackEvent(BookShelfActivity.this, "10021", "书架_排序_按入架时间（新-旧）");
                            break;
                        case 2:
                            Analytics.trackEvent(BookShelfActivity.this, "10022", "书架_排序_按阅读时间（新-旧）");
                            break;
                    }

                    handler.sendEmptyMessage(MSG_LOAD);
                }
            });
            window.show();

            return null;
        }
        return null;
    }


    /**
     * Clears the static current, releases the watcher and the image loader, and removes both
     * queued message codes before dropping the handler. Notification 1236 is cancelled, the
     * current session cleared and toastShown reset, so a new instance checks space again. Temp
     * files older than two days (1000×60×60×24×2 = 172,800,000 ms, within int range) are deleted,
     * and favourites are saved last before super.
     */
    @Override
    protected void onDestroy() {
        current = null;
        if (refreshHelper != null)
            refreshHelper.release();
        if (imagePuller != null) {
            imagePuller.releaseHolderCache();
            imagePuller.releaseResource();
            imagePuller = null;
        }
        if (handler != null) {
            handler.removeMessages(MSG_RELOAD);
            handler.removeMessages(MSG_LOAD);
            handler = null;
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1236);

        SessionManager.setCurrent(null);
        toastShown = false;
        try {
            FileUtil.deleteOlderThan(new File(StorageUtils.resolveFullPath("/temp/")), 1000 * 60 * 60 * 24 * 2);
        } catch (IOException e) {
            LogUtil.logWarn(e);
        }

        if (null != stringIntMap) {
            stringIntMap.clear();
            stringIntMap = null;
        }
        if (null != bookShelfHelper) {
            bookShelfHelper = null;
        }

        gestureHandler = null;
        editBar = null;

        refreshHelper = null;
        FavoriteManager.getInstance().save();
        super.onDestroy();
    }


    @Override
    public void onDownloadComplete_book(DownloadData item, String key, boolean success) {
        super.onDownloadComplete_book(item, key, success);
        if (null != key && "epub".equals(key) && item.isCompleted()) {
            refreshShelf(true);
        }
    }

    /**
     * An open drag panel consumes any key and is hidden. For back, the popup closes first; an open
     * edit panel is then hidden and the key consumed. If the presenter does not handle back, the
     * key is left to the Changdu group parent or the activity finishes, and both cases return
     * false. When the presenter handles it, and after any logged exception, the key falls through
     * to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (gestureHandler != null && gestureHandler.isShowing()) {
                gestureHandler.hide();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (null != popupMenu && popupMenu.isShowing()) {
                    popupMenu.dismiss();
                }

                if (null != bookShelfHelper && bookShelfHelper.isEditMainVisible()) {
                    bookShelfHelper.hideEditPanel(true);
                    return true;
                }

                if (!getPresenter().onBackPressed()) {
                    if (isInChangduActivityGroup()) {
                        return false;
                    }

                    finish();
                    return false;
                }
            }
        } catch (Exception e) {
            LogUtil.logWarn(e);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        overridePendingTransition(R.anim.slide_enter_right, R.anim.slide_exit_left);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPresenter().onPause();
        FavoriteManager.getInstance().save();
    }

    /**
     * Records the shelf tab as the last visited page, closes the popup and runs onShelfVisible. A
     * pending browser-return flag is consumed by finishing, and the presenter's onResume is still
     * called afterwards.
     */
    @Override
    protected void onResume() {
        super.onResume();
        StorageManager2.getPrefs().putInt("lastVisitPage", R.id.changdu_tab_book_shelf);
        closePopupMenu();

        onShelfVisible();
        if (BaseActivity.isFromBrowser) {
            BaseActivity.isFromBrowser = false;
            finish();
        }

        getPresenter().onResume();
    }

    /**
     * Consumes every event that reaches the activity; a finger lift also closes the popup menu.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (null != popupMenu && popupMenu.isShowing()) {
                popupMenu.dismiss();
            }
        }

        return true;
    }

    public void closePopupMenu() {
        if (popupMenu.isShowing()) {
            popupMenu.dismiss();
        }
    }

    /**
     * Hides the tip, writes type into the current session's deviceTipType and saves that session
     * on the shared pool; a current session must exist.
     */
    public void hideVipDeviceTip(final int type) {
        if (vipDeviceTip != null) {
            vipDeviceTip.setVisibility(View.GONE);
        }
        SessionManager.getCurrent().deviceTipType = type;
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                SessionBuilder builder = new SessionBuilder();
                builder.save(SessionManager.getCurrent());
                return null;
            }

        }.executeOnExecutor(ThreadPools.executor);
    }

    /**
     * Each bound book is added to selectedBooks already ticked, and the add button shows its
     * active background. Tapping either the tick or the cover toggles the book's membership, and
     * the add button switches to its idle background once nothing is ticked. The name is laid out
     * as a root-level item at the cover width. The cover loads only when a loader is given and
     * imgUrl is non-empty.
     */
    public void bindShelfBook(final View convertView, final ProtocolData.Response_8002_Book book, IDrawablePullover imagePuller) {
        BookPathUtil.setBookName(new BookshelfManager.BookShelfItem("/" + book.bookName), (TextView) convertView.findViewById(R.id.book_name), layoutMetrics.coverWidth);

        BookShelfImageView coverImage = (BookShelfImageView) convertView.findViewById(R.id.shelf_cover);

        final ImageView textView = (ImageView) convertView.findViewById(R.id.shelf_delete);
        selectedBooks.add(book);
        textView.setSelected(true);

        findViewById(R.id.add_to_shelf).setBackgroundResource(R.drawable.add_to_shelf_selctor);
        textView.setVisibility(View.VISIBLE);
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (selectedBooks.remove(book)) {
                    v.setSelected(false);
                } else {
                    selectedBooks.add(book);
                    v.setSelected(true);
                }
                if (selectedBooks.size() == 0) {
                    findViewById(R.id.add_to_shelf).setBackgroundResource(R.drawable.add_to_bookshelf);
                } else {
                    findViewById(R.id.add_to_shelf).setBackgroundResource(R.drawable.add_to_shelf_selctor);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        coverImage.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (selectedBooks.remove(book)) {
                    textView.setSelected(false);
                } else {
                    selectedBooks.add(book);
                    textView.setSelected(true);
                }
                if (selectedBooks.size() == 0) {
                    findViewById(R.id.add_to_shelf).setBackgroundResource(R.drawable.add_to_bookshelf);
                } else {
                    findViewById(R.id.add_to_shelf).setBackgroundResource(R.drawable.add_to_shelf_selctor);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        if (imagePuller != null && !TextUtils.isEmpty(book.imgUrl)) {
            imagePuller.pullForImageView(book.imgUrl, R.drawable.shelf_book_empty_cover, coverImage);
        }
    }

    @Override
    public void showDeleteDialog(List<BookshelfManager.BookShelfItem> batchList) {
        Dialog dialog = createDeleteDialog(batchList);
        dialog.show();
    }

    /**
     * Both shortcut buttons leave edit mode first. The new-book button asks the Changdu parent to
     * open the book store and prints any failure. The local button, after a 2000 ms click check,
     * opens the file browser.
     */
    public void initGotoButtons() {
        showButton = findViewById(R.id.showButton);
        gotoNewBookButton = (TextView) findViewById(R.id.goto_newbook);
        Drawable drawable = DrawableFactory.createShapeDrawable(this, Color.TRANSPARENT, Color.parseColor("#fd3993"), AppUtil.dpToPxFrame(1.0F), AppUtil.dpToPxFrame(3.0F));

        ViewCompat.setBackground(gotoNewBookButton, drawable);
        gotoNewBookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (isEditMode()) {
                    getPresenter().setSelectMode(false, null);
                }

                Activity parent = getParent();
                if (null != parent && parent instanceof Changdu) {
                    Changdu changdu = (Changdu) parent;
                    try {
                        changdu.openBookStoreNow();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // 本地按钮默认隐藏
        gotoLocalButton = ((Button) findViewById(R.id.goto_local));
        gotoLocalButton.setVisibility(View.GONE);
        gotoLocalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (!AppUtil.isClickAllowed(v.hashCode(), 2000)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                if (isEditMode()) {
                    getPresenter().setSelectMode(false, null);
                }
                Intent intent = new Intent(BookShelfActivity.this, FileBrowser.class);
                startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Needs layoutMetrics from initLayoutMetrics. The grid uses the computed column count and gap,
     * and every item spans one column. A long press in edit mode opens the drag panel; otherwise
     * it enters select mode with the pressed item, read from the view's tag, and closes the
     * parent's drawer.
     */
    public void initRecyclerView() {
        recyclerView = (BookShelfRecyclerView) findViewById(R.id.shelf_list);

        adapter = new BookShelfRecyclerViewAdapter(this, layoutMetrics);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, layoutMetrics.columnCount);

        recyclerView.addItemDecoration(new GridSpacingItemDecoration(layoutMetrics.columnCount, layoutMetrics.gapWidth, false));
        recyclerView.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerView.setAdapter(adapter);

        adapter.setOnItemLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (adapter != null && adapter.isEdit()) {
                    gestureHandler.showPanel(v);
                } else {
                    BookshelfManager.BookShelfItem item = (BookshelfManager.BookShelfItem) v.getTag();
                    getPresenter().setSelectMode(true, item);
                    closeParentMenu();

                }
                return true;
            }


        });
        // In edit mode a tap refreshes the edit bar's selection first; the item click then goes
        // through onBookItemClick.
        adapter.setOnItemClickListener(new BookShelfRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, BookshelfManager.BookShelfItem item) {
                if (adapter != null && adapter.isEdit()) {
                    editBar.updateSelection(adapter.getSelectItems(),
                            adapter.getItems());
                }
                onBookItemClick(item);
            }
        });

        adHelper = new SignPanel(this);
    }


    @Override
    public void setDragListener(DragListener listener) {
        if (gestureHandler != null)
            gestureHandler.setDragListener(listener);
    }

    /**
     * The presenter's main render call. The empty-shelf prompt shows only for a non-null empty
     * list. The adapter receives the data, the selection and the edit flag, and then the up-level
     * button, edit bar, top buttons and title follow the path and the mode. The Changdu parent is
     * refreshed once per instance, on the first update, and the edit-file guide is shown each time
     * edit mode is on.
     */
    @Override
    public void onShelfDataUpdated(List<BookshelfManager.BookShelfItem> folders, List<BookshelfManager.BookShelfItem> selected, String currentPath, boolean isEdit) {
        showButton.setVisibility((folders != null && folders.size() == 0) ? View.VISIBLE : View.GONE);
        adapter.setDataArray(folders);
        adapter.setSelectItems(selected);
        adapter.setEdit(isEdit);

        updateUplevelVisibility(AppConstants.rootBookClass.equalsIgnoreCase(currentPath), isEdit);

        editBar.setEditMode(isEdit);

        if (isEdit) {
            editBar.updateSelection(selected, folders);
        }

        if (!initialized) {
            refreshChanduParent();
            initialized = true;
        }

        updateTopButtons(currentPath, isEdit);

        updateTitleLabel(currentPath);

        if (isEdit) {
            GuideHelper.show(this, GuideHelper.GuideType.book_shelf_file);
        }
    }
}
