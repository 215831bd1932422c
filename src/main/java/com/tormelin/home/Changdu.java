package com.tormelin.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.AbstractActivityGroup;
import com.tormelin.AdaptConfig;
import com.tormelin.AppConfig;
import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.BaseBrowserActivity;
import com.tormelin.ClickStatistics;
import com.tormelin.DeferredInit;
import com.tormelin.LaunchTimer;
import com.tormelin.MessageAgentHolder;
import com.tormelin.PadConfig;
import com.tormelin.R;
import com.tormelin.SimpleBrowserActivity;
import com.tormelin.StartupTasks;
import com.tormelin.StatAgent;
import com.tormelin.UserHeadView;
import com.tormelin.analytics.Analytics;
import com.tormelin.analytics.Analytics2;
import com.tormelin.analytics.AnalyticsSdk;
import com.tormelin.bookread.offline.BookItem;
import com.tormelin.bookread.offline.BookSaver;
import com.tormelin.bookshelf.BookPathUtil;
import com.tormelin.bookshelf.BookShelfActivity;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.bookshelf.ShelfCountResult;
import com.tormelin.bookshelf.ShelfCountTask;
import com.tormelin.bookshelf.usergrade.ExpLevelView;
import com.tormelin.bookshelf.usergrade.GenderSubmitTask;
import com.tormelin.bookshelf.usergrade.GiftMoneyDetailsActivity;
import com.tormelin.bookshelf.usergrade.MailBindingActivity;
import com.tormelin.bookshelf.usergrade.PhoneBindingActivity;
import com.tormelin.bookshelf.usergrade.UserEditActivity;
import com.tormelin.changdulib.RemoteConfig;
import com.tormelin.changdulib.constant.AppConstants;
import com.tormelin.changdulib.parser.ndb.NdbCallback;
import com.tormelin.changdulib.parser.ndb.NdbParser;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.chat.smiley.Smileyhelper;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.ActivityUtil;
import com.tormelin.common.CommonConfig;
import com.tormelin.common.RecentHistoryOpener;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.UrlUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.ObjectFactory;
import com.tormelin.common.data.RefreshType;
import com.tormelin.common.data.UilDrawablePullover;
import com.tormelin.common.executor.IdGenerator;
import com.tormelin.common.executor.ThreadPoolManager;
import com.tormelin.common.guide.GuideManager;
import com.tormelin.common.guide.PushIntentHandler;
import com.tormelin.component.webviewcache.CDWebView;
import com.tormelin.database.DatabaseManager;
import com.tormelin.download.DownloadManager;
import com.tormelin.favorite.FavoritesActivity;
import com.tormelin.finder.FindActivity;
import com.tormelin.floatview.FloatMenuHelper;
import com.tormelin.floatview.FloatWindow;
import com.tormelin.frameutil.ActionRouter;
import com.tormelin.frameutil.FlingExitDetector;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.home.newmenu.HeadGridLinearLayout;
import com.tormelin.home.newmenu.HeadMenuLinearLayout;
import com.tormelin.libutil.ThreadPools;
import com.tormelin.mainutil.ActivityCallback;
import com.tormelin.mainutil.CompressFileOpener;
import com.tormelin.mainutil.UpdateChecker;
import com.tormelin.mainutil.UserInfoObserver;
import com.tormelin.mainutil.mutil.SdcardUtil;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.message.MessagePushListener;
import com.tormelin.message.MessageSdk;
import com.tormelin.mvp.personal.PersonActivity;
import com.tormelin.mvp.personal2.Personal2Activity;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.NdDataHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.os.SystemUtil;
import com.tormelin.realvoice.receiver.RequestPlayStateReceiver;
import com.tormelin.sdkpush.PushMessageManager;
import com.tormelin.setting.ReadingSettings;
import com.tormelin.setting.SettingAll;
import com.tormelin.setting.color.FontFaceHelper;
import com.tormelin.sign.NewSignActivity;
import com.tormelin.skin.SkinManager;
import com.tormelin.splash.SimpleSplashFragment;
import com.tormelin.storage.StorageManager2;
import com.tormelin.tips.Tips;
import com.tormelin.tips.TipsBuilder;
import com.tormelin.tips.TipsCallback;
import com.tormelin.tips.TipsLevel;
import com.tormelin.utilfile.file.FileUtil;
import com.tormelin.utils.dialog.ConfirmDialog;
import com.tormelin.welfare.NewerWelfareActivity;
import com.tormelin.zone.BookStoreActivity;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.loder.ImageLoaderManager;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.personal.MessageMetaDBHelper;
import com.tormelin.zone.personal.MetaDetail;
import com.tormelin.zone.personal.MetaDetailActivity;
import com.tormelin.zone.personal.MetaDetailHelper;
import com.tormelin.zone.personal.MyCommentActivity;
import com.tormelin.zone.push.PushManager;
import com.tormelin.zone.search.SearchActivity;
import com.tormelin.zone.sessionmanage.SessionBuilder;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.action.AutoLoginTask;
import com.tormelin.zone.style.StyleActivity;
import com.tormelin.zone.style.ZoneConfigManager;
import com.ralmetix.app.PayOrderManager;
import com.ralmetix.business.DefaultPayBusiness;
import com.ralmetix.business.PayBusiness;
import com.ralmetix.util.AppContextHolder;
import com.ralmetix.util.PayInitHelper;
import com.ralmetix.util.PayUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import lifecycle.AppLifecycleHelper;
import login.LoginCallback;
import org.json.JSONObject;
import app.storage.StorageUtils;

/**
 * 畅读主页面, 侧滑菜单。
 */
public class Changdu extends AbstractActivityGroup implements
        HeadGridLinearLayout.OnItemClickListener, ActivityCallback {
    /**
     * Extra name read from the launching intent in onCreate and again in onNewIntent; its value
     * becomes pendingUrl, which the store tab consumes.
     */
    public static final String INTENT_URL_KEY = "intent_url";
    /**
     * Sentinel value for pendingUrl: when pendingUrl equals it, openPendingTab and switchTab start
     * BookStoreActivity instead of opening StyleActivity with the string as a url.
     */
    public static final String BOOK_SHOP_TARGET = "BOOK_SHOP";
    public static final String LAST_VERSION_URL_KEY = "lastVersionUrl";
    public static final int RESULT_STATE_ONE = 1;
    public static final int RESULT_STATE_TWO = 2;
    public static final int RETRY_LIMIT = 10;
    public static final int SIGN_REQUEST_CODE = 23;
    public static final int LOGIN_REQUEST_CODE = 110;
    /**
     * Caps retryDelayedInit at three delayed login attempts; ensureLoginSession also sets
     * retryCount to this value when a session already exists, which stops any further retries.
     */
    public static final int MAX_RETRY_COUNT = 3;
    public static final int PUSH_MESSAGE_ID = 8701;
    public static final int DELAY_MS_LONG = 2000;

    //主页侧边栏模式(可拉出、常态显示、无侧边栏)
    public static final int MODE_NORMAL = 0;
    public static final int MODE_DRAWER = 1;
    public static final int MODE_SHOP = 2;
    public static final int BIND_REQUEST_CODE = 3310;
    public static final int BIND_EMAIL_REQUEST_CODE = 3311;
    public static final int MSG_CLEAN_UP = 1;
    /**
     * Message codes for tabHandler, all handled in handleTabMessage; requestSidebarRefresh sends
     * MSG_LAST_READ_GUIDE and onItemClick(9999) sends MSG_REFRESH_TABS.
     */
    private static final int MSG_SHELF_TAB = 1101;
    private static final int MSG_DRAWER_TOGGLE = 1102;
    private static final int MSG_LAST_READ_GUIDE = 1103;
    private static final int MSG_EXIT = 1104;
    private static final int MSG_REFRESH_TABS = 1105;
    /**
     * Request code used every time UserLoginActivity is started from this class; onActivityResult
     * has no branch for it, so its results go to the superclass.
     */
    public static final int LOGIN_REQUEST_1100 = 1100;
    /**
     * Request code for the phone and email binding screens; a RESULT_OK reply hides the bind
     * button when the session now holds a phone or email, then pulls user info again.
     */
    private static final int BIND_REQUEST_11100 = 11100;
    private static final int DELAY_MS_SHORT = 1000;
    private static final int SETTINGS_REQUEST_CODE = 9;//设置
    /**
     * Taken from the saved-state bundle in onCreate and reset to false in onDestroy.
     */
    public static boolean isRecreated;
    /**
     * Set to the live activity in onCreate and cleared in onDestroy; refreshUserInfoIfVisible and
     * guideListener reach the activity through it, so they do nothing useful between destroy and
     * the next create.
     */
    public static Changdu sInstance;
    public static final String ACCOUNT_KEY = "account";
    protected static final long SPLASH_DELAY_MS = 3000L;
    /**
     * Used two ways: as the resultState value that saveUserConfig, refreshUserInfo and
     * fetchAppConfig treat as success, and as the message code that makes messageHandler run
     * ensureLoginSession.
     */
    private static final int RESULT_OK_CODE = 10000;
    /**
     * Message code that makes messageHandler call pullTopicQuick; initViews sends it once so the
     * topic menu is fetched after the views exist.
     */
    private static final int RESULT_SWITCH_ACCOUNT = 10001;
    private static final String TAG = Changdu.class.getSimpleName();
    /**
     * Saved-state keys: onSaveInstanceState writes both, and onCreate reads them back to restore
     * isRecreated and currentTabId.
     */
    public static String ALREADY_CREATED_KEY = "changdu_already_created";
    private static String TAB_INDEX_KEY = "tab_index";
    public static boolean isTabLayoutEnabled = true;
    private static boolean isStartedFromShortcut = false;
    /**
     * Name of the file that ensureCacheFile creates under StorageUtils.basePath when it is
     * missing.
     */
    private static final String HIDE_DIR_NAME = AppConfig.coversNoMediaPath;
    /**
     * Built from the package name when the class is initialized, so ApplicationInit.appContext
     * must already be set before Changdu is first loaded.
     */
    public static final String HIDE_ACTION = ApplicationInit.appContext.getPackageName()
            + ".hide";

    /**
     * Token 监听回调，在打开 App 时，此监听会回调
     */
    public static MessagePushListener sTokenListener = new MessagePushListener() {
        @Override
        public void onFailure(String error, String message) {
            LogUtil.debug(error + "======" + message);
        }

        @Override
        public void onSuccess(String token) {
            // Empty tokens are dropped here; any non-empty token goes to uploadPushToken, which
            // sends it even when it matches the stored one.
            if (TextUtils.isEmpty(token)) {
                return;
            }
            uploadPushToken(token);
        }
    };

    /**
     * Time of the last unconfirmed back press; 0 means none, and handleBackPress compares the
     * current time with it to decide between the toast and exiting.
     */
    private long lastBackPressTime;
    /**
     * Created by ConfigCallback on each successful config reply and released and cleared in
     * onDestroy.
     */
    private ConfigTask backgroundTask;
    /**
     * Released and cleared in onDestroy; ConfigCallback.onError disables checks on it when it is
     * not null.
     */
    private HomeMenuHelper homeMenu;
    /**
     * Receives every touch event from dispatchTouchEvent; when it reports the event as handled,
     * the event does not reach the child views.
     */
    private FlingExitDetector flingHelper;
    /**
     * Reset to false in onCreate and passed as is to ZoneConfigManager.requestConfig.
     */
    private boolean isInitialized;
    /**
     * Receiver for HomeHelper.ACTION_SIGN, registered in onCreate and unregistered in onDestroy.
     */
    SignNotificationReceiver signReceiver;
    /**
     * Counts delayed auto-login attempts made by retryDelayedInit; reset to 0 in onCreate, capped
     * at MAX_RETRY_COUNT.
     */
    private int retryCount;
    /**
     * Set true in onCreate; onTipsConfirmed starts the core tasks only while it is true.
     */
    private boolean canStartCoreTasks;
    private View menuHeaderView;
    private View chargeArea;
    /**
     * Runnable posted on ApplicationInit.mainHandler; cancelPendingCleanup removes it and clears
     * the field, and onDestroy calls that.
     */
    private Runnable pendingCleanup;
    private UserHeadView avatarView;
    private TextView nameView;
    private TextView nameTipView;
    private View userPanel;
    private View coinView;
    private View giftCoinView;
    private HeadMenuLinearLayout headMenuLayout;
    private TextView coinTextView;
    private HeadGridLinearLayout headGridLayout;
    private TextView giftCoinTextView;
    private ExpLevelView expLevelView;
    private ImageView phoneBindButton;
    private ImageView settingButton;
    /**
     * Every tab defined by the changdu_tabs_ids array, built by initTabs; refreshTabs filters this
     * list into the one the adapter shows, so it must be set before refreshTabs runs.
     */
    public List<ChangduTabAdapter.TabItem> tabItems;
    private IDrawablePullover drawablePullover;
    private boolean drawerOpenPending;
    /**
     * The "CIRCLE" preference file, opened in initSharedPrefs; it holds the circle flag, the
     * tab-visibility keys, the welfare red-point count and find_tab_red.
     */
    private SharedPreferences prefs;
    private FloatWindow floatWindow;
    /**
     * 漂浮窗菜单
     */
    private FloatMenuHelper floatMenuHelper;
    private ImageView signButton;
    private GestureDetector gestureDetector;
    private RecyclerView tabRecycler;
    private View tabBackground;
    private DrawerLayout drawerLayout;
    private GridLayoutManager tabLayoutManager;
    private View menuView;
    private ChangduTabAdapter tabAdapter;
    private LinearLayout menuContainer;
    private View newerRechargeView;
    public FrameLayout panelShell;
    private PayBusiness payHelper;
    /**
     * True until the shelf guide has been shown; guideListener shows the guide once and then
     * clears it.
     */
    private boolean shouldShowShelfGuide;
    /**
     * 网络通信
     */
    private DataRequestManager requestClient;
    /**
     * Launch time set in onCreate, also copied to LaunchTimer.startTime; handleSdkMessage sets it
     * to -1 the first time it runs.
     */
    private long startTime;
    private boolean restoredFromState;
    /**
     * Tab the group treats as selected; onCreate replaces the default with the stored
     * "lastVisitPage" value and then with the saved-state value, and selectTabWithFlag updates it
     * except for the newer and last-read tabs.
     */
    private int currentTabId = R.id.changdu_tab_book_shelf;
    /**
     * Url, or BOOK_SHOP_TARGET, that the store tab should open next; openPendingTab sets it to
     * null after use, and onNewIntent overwrites it, clearing it when the new intent has no url.
     */
    private String pendingUrl = null;
    /**
     * When true, the next store-tab re-tap in switchTab consumes pendingUrl instead of going back
     * to the root page; switchTab resets it to false.
     */
    private boolean isFromBookStore = false;
    /**
     * Overwritten with arg1 of every message fallbackHandler handles.
     */
    private int messageArg = -9874;
    /**
     * When true, dispatchKeyEvent sends every back key-down straight to handleBackPress, ahead of
     * the drawer and child handling.
     */
    private boolean backExitMode = false;
    /**
     * True once the drawer header shows a user's data, from refreshUserInfo or a successful
     * auto-login; combined with SessionManager.isLoggedIn to decide whether profile, circle and
     * sign-in taps need a login first.
     */
    private boolean loggedIn = false;
    /**
     * Set by openBookStoreNow; the next store selection that finds a back stack goes to the root
     * and restarts BookStoreActivity, then clears it.
     */
    private boolean pendingStoreSwitch = false;
    /**
     * Red-point flags for the personal badge, unread comments, sign-in and new fans;
     * refreshBookshelfSign shows the shelf's dot when any of them is true.
     */
    private boolean hasPersonalRedPoint = false;
    private boolean hasUnreadComment = false;
    private boolean hasSignRedPoint = false;
    private boolean hasNewFans = false;
    /**
     * Read from the "CIRCLE" key at startup and set false, and saved, after the circle entry is
     * opened from the grid.
     */
    private boolean circleEnabled = true;
    private final String CIRCLE_KEY = "CIRCLE";
    private final String IS_APP_STORE_KEY = "isAppStore";
    private final String SHOW_NEW_PEOPLE_KEY = "SHOW_NEW_PEOPLE";
    private final String SHOW_NOVICE_KEY = "SHOWNOVICEENTRANCE";
    private final String SHOW_PERSONAL_KEY = "SHOW_PERSONAL_TAB";
    private final String SHOW_LAST_READ_KEY = "SHOW_LAST_READ_TAB";
    private final String BONUS_RED_POINT_KEY = "BONUS_IS_SHOW_RED_POINT";
    /**
     * Filled from AppUtil.isStoreOnly in onCreate; while true, the store tab's red point is never
     * changed here.
     */
    private boolean isStoreOnly = true;
    /**
     * Makes initAfterLogin show the necessary tips and run the VIP book-status pull only on its
     * first call.
     */
    private boolean isTipsShown = false;
    private WindowManager windowManager = null;
    /**
     * While false, onGroupActivityChanged returns right after the superclass call, so
     * child-activity changes do not move the tab highlight.
     */
    private boolean tabSwitchEnabled = true;
    /**
     * Set by openBookStoreUrl so the next onResume skips one sidebar refresh request; onResume
     * clears it.
     */
    private boolean skipNextSidebarRefresh = false;
    /**
     * Runnable removed from ApplicationInit.mainHandler in onDestroy when not null.
     */
    private Runnable delayedTask = null;

    /**
     * Click handler for the floating window: the first tap on a collapsed window only expands it,
     * a tap on an expanded window opens the configured float action and collapses it again.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // AppUtil.isClickAllowed is keyed on the view's hash with a 1000 ms window; when it
            // refuses, the click is only tracked and nothing opens.
            if (!AppUtil.isClickAllowed(v.hashCode(), 1000)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (floatWindow.isCollapsed()) {
                floatWindow.expand();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Actions starting with "ndaction:" go to NdActionDispatcher; anything else gets the
            // base parameters appended, with a flag telling whether the url already has a query,
            // and opens in ShowInfoBrowserActivity.
            String url = AppUtil.getFloatActionUrl();
            if (!TextUtils.isEmpty(url)) {
                url = ZoneConfigManager.parseUrl(url);
                if (url.indexOf("ndaction:") == 0) {
                    NdActionDispatcher.from(Changdu.this).dispatch(null, url, null, null, true);
                } else {
                    String fullUrl = NetWriter.addBaseParatoUrl(url, url.contains("?"));
                    Bundle bundle = new Bundle();
                    bundle.putString("code_visit_url", fullUrl);
                    bundle.putBoolean("need_to_append_sessionid", false);
                    Intent intent = new Intent(Changdu.this,
                            ShowInfoBrowserActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
            // Collapsing runs even when no float action url is configured, so a tap on an expanded
            // window with no action just folds it.
            floatWindow.collapse();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * 侧边栏的整体返回事件
     */
    private FlingExitDetector.FlingExitListener flingExitListener = new FlingExitDetector.FlingExitListener() {

        @Override
        public boolean onFlingExit() {
            // Store, style, search and shelf children decide for themselves through
            // onFlingExitExcute; any other child is finished when the group can go back, and false
            // is returned when nothing was done.
            if (getCurrentActivity() instanceof BookStoreActivity) {
                return ((BaseActivity) getCurrentActivity()).onFlingExitExcute();
            } else if (getCurrentActivity() instanceof StyleActivity) {
                return ((StyleActivity) getCurrentActivity()).onFlingExitExcute();
            } else if (getCurrentActivity() instanceof SearchActivity) {
                return ((SearchActivity) getCurrentActivity()).onFlingExitExcute();
            } else if (getCurrentActivity() instanceof BookShelfActivity) {
                return ((BookShelfActivity) getCurrentActivity()).onFlingExitExcute();
            } else if (canGoBack()) {
                getCurrentActivity().finish();
                return true;
            }
            return false;
        }

    };

    /**
     * Opens a menu action string: texts starting with "ndaction:readbyte" start the class AppUtil
     * resolves for them in a new task, other "ndaction:" texts go to the dispatcher, and plain
     * urls open in ShowInfoBrowserActivity inside the group. The readbyte test must come first,
     * because those texts also start with "ndaction:".
     */
    private HomeMenuHelper.OnActionListener floatClickListener = new HomeMenuHelper.OnActionListener() {

        @Override
        public void onAction(String text) {
            if (!TextUtils.isEmpty(text)) {
                text = ZoneConfigManager.parseUrl(text);
                if (text.indexOf("ndaction:readbyte") == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("code_visit_url", text);
                    AbstractActivityGroup.ActivityGroupManager.startActivity(Changdu.this,
                            AppUtil.getActivityClass(text), bundle, Intent.FLAG_ACTIVITY_NEW_TASK);
                } else if (text.indexOf("ndaction:") == 0) {
                    NdActionDispatcher.from(Changdu.this).dispatch(null, text, null, null, true);
                } else {
                    String url = UrlUtil.getFullUrl(text);
                    Bundle bundle = new Bundle();
                    bundle.putString("code_visit_url", url);
                    bundle.putBoolean("from_book_store", true);
                    bundle.putBoolean("need_to_append_sessionid", false);
                    AbstractActivityGroup.ActivityGroupManager.startActivity(Changdu.this,
                            ShowInfoBrowserActivity.class, bundle, Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                }
                // 100 ms later fallbackHandler runs handleSdkMessage with arg1 0, which refreshes
                // the floating window and re-attaches this activity to the push manager.
                fallbackHandler.sendEmptyMessageDelayed(0, 100L);
            }
        }
    };

    /**
     * Each handler holds the activity weakly and forwards to one method: startupHandler to
     * handleStartupMessage, tabHandler to handleTabMessage, fallbackHandler to handleSdkMessage;
     * removeHandlerCallbacks clears them all in onDestroy.
     */
    private StartupHandler startupHandler = new StartupHandler(this);
    private TabSwitchHandler tabHandler = new TabSwitchHandler(this);
    private SdkHandler fallbackHandler = new SdkHandler(this);

    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        @SensorsDataInstrumented
        public void onDrawerClosed(View drawerView) {
            SensorsDataAutoTrackHelper.trackDrawerClosed(drawerView);
        }

        @Override
        @SensorsDataInstrumented
        public void onDrawerOpened(View drawerView) {
            // Opening the drawer records the menu guide as seen, so GuideManager will not offer it
            // again.
            GuideManager.markShown(Changdu.this, GuideManager.GuideType.menu);
            if (drawerOpenPending) {
                drawerOpenPending = false;
            }
            SensorsDataAutoTrackHelper.trackDrawerOpened(drawerView);
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // Float views fade as the drawer opens: alpha is 1 minus the slide offset and snaps to
            // 0 below 0.1; for example an offset of 0.5 gives alpha 0.5, and 0.95 gives 0.05,
            // which becomes 0.
            float alpha = 1.0F - slideOffset * 1.0F;
            if (alpha < 0.1F) {
                alpha = 0.0F;
            }
            // Any drawer movement collapses an expanded float window or float menu before fading
            // it, so an open panel never overlaps the menu.
            if (floatWindow != null) {
                if (!floatWindow.isCollapsed()) {
                    floatWindow.collapse();
                }
                floatWindow.setAlpha(alpha);
            }
            if (floatMenuHelper != null) {
                if (!floatMenuHelper.isCollapsed()) {
                    floatMenuHelper.collapse();
                }
                floatMenuHelper.setAlpha(alpha);
            }
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }
    };

    private GuideManager.GuideListener guideListener = new GuideManager.GuideListener() {
        @Override
        public void onGuideClosed(GuideManager.GuideType scene) {
            // Acts only when the shelf guide closes and the one-time flag is still set; it shows
            // and records the shelf path guide, clears the flag so this runs once per activity,
            // and tells a current shelf child that the guide is done.
            if (scene == GuideManager.GuideType.shelf && shouldShowShelfGuide) {
                BookPathUtil.showShelfGuide(sInstance);
                BookPathUtil.markShelfGuide(sInstance);
                shouldShowShelfGuide = false;
                if (getCurrentActivity() instanceof BookShelfActivity) {
                    ((BookShelfActivity) getCurrentActivity()).onGuideFinished();
                }
            }
        }
    };

    /**
     * Weakly held handler that routes RESULT_OK_CODE to ensureLoginSession and
     * RESULT_SWITCH_ACCOUNT to pullTopicQuick.
     */
    private UiHandler messageHandler = new UiHandler(this);
    AtomicInteger initCounter = new AtomicInteger(0);

    /**
     * Handles the 1001 user-info reply requested by pullUserInfo. The initialized flag lives in
     * this listener instance, so the coupon dialog fetch and the VIP download cleanup run only on
     * the first successful reply after the activity is created.
     */
    private DataListener<ProtocolData.GetUserInfoResponse> userInfoListener = new DataListener<ProtocolData.GetUserInfoResponse>() {
        boolean initialized = false;

        @Override
        public void onPulled(int protocol, final ProtocolData.GetUserInfoResponse entity, LoadOptions options) {
            int resultState = entity.resultState;
            if (resultState == BaseNdData.RESULT_SUCCSSED) {
                Analytics.trackUserInfo(entity, AppUtil.getAnalyticsParam());
                // Search-end icon and action are stored as empty strings when the reply has none,
                // so stale values from an earlier reply are cleared.
                StorageManager2.getInstance().putString("KEY_BOOK_STORE_SEARCH_END_ICON",
                        entity.searchEndEnter == null ? "" : entity.searchEndEnter.iconUrl);
                StorageManager2.getInstance().putString("KEY_BOOK_STORE_SEARCH_END_ACTION",
                        entity.searchEndEnter != null ? entity.searchEndEnter.ndAction : "");

                if (getCurrentActivity() instanceof BookStoreActivity) {
                    ((BookStoreActivity) getCurrentActivity()).updateSearchEnd(entity);
                }
                // saveUserConfig may rebuild the tab bar through refreshTabs before the drawer
                // header below is updated.
                saveUserConfig(entity);

                AnalyticsSdk.getInstance().logEvent("IdentityLink",
                        String.valueOf(entity.userId) + "," + ApplicationInit.getAndroidId());
                Analytics.setUserId(String.valueOf(entity.userId));

                //更改了id重新登录
                boolean accountChanged;
                // The account counts as changed only when a session exists and its user id differs
                // from the reply's; any exception, such as unboxing a null user id, is treated as
                // no change.
                try {
                    accountChanged = SessionManager.getSession() != null
                            && entity.userId != SessionManager.getSession().getUserId().longValue();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    accountChanged = false;
                }
                // Compares device counts before refreshUserInfo replaces the session with the
                // reply's data, so the old session count is still available.
                checkLogonDevices(entity);
                handleActivityBanner(entity);

                // 首次安装
                if (StorageManager2.getInstance().getBoolean("is_first_in", false)) {
                    handleFirstInstall(entity.userId);
                }

                // 刷新用户数据到Ui
                refreshUserInfo(entity);
                updateUnreadComment(entity);
                // A reply flagging new books triggers the 40054 push-book pull.
                if (entity.hasNewBook) {
                    pullPushedBooks();
                }
                // After a user switch the local user database is cleared and the web view cache is
                // cleared on the shared executor; errors while clearing the cache are only
                // printed.
                if (accountChanged) {
                    DatabaseManager.clearUserData();
                    ThreadPools.EXECUTOR.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                CDWebView.Companion.clearCache(ApplicationInit.appContext);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                refreshMessageBadge();
                onUserInfoHook(entity);
                refreshBookshelfSign();
                updateBookshelfPush(entity.langListIsShow == 1);
                // The personal tab's tip point follows myPageRedPoint, shown only when it equals
                // 1.
                tabAdapter.setTipPoint(R.id.changdu_tab_personal, entity.myPageRedPoint == 1);
                AppUtil.syncUserState();
                if (AppUtil.needSignReminder()) {
                    HomeHelper.showSignNotice();
                }

                // On the first successful reply the coupon dialog is fetched and, for non-VIP
                // users, the "/download/vip" folder is deleted.
                if (!initialized) {
                    initialized = true;
                    CouponDialog.fetch(Changdu.this);
                    CouponDialogHelper.onDialogClosed(null, Changdu.this);
                    if (!entity.isVip) {
                        FileUtil.deleteFile(StorageUtils.resolveFullPath("/download/vip"));
                    }
                }
                UserInfoObserver.onUserInfo(entity);

                // Reading settings are synced again after a user switch or while
                // ApplicationInit.retryCount is below 2.
                if (accountChanged || ApplicationInit.retryCount < 2) {
                    ReadingSettings.sync();
                }

            } else if (resultState == 10012) {
                UserInfoObserver.onLogout();

                ensureLoginSession();

                ConfirmDialog logoutDialog = new ConfirmDialog(Changdu.this, "", entity.errMsg,
                        Changdu.this.getString(R.string.common_btn_confirm),
                        getString(R.string.switch_account));
                logoutDialog.setListener(new ConfirmDialog.OnButtonClickListener() {

                    @Override
                    public void doButton2() {
                        // The switch-account button opens the login screen with the server's
                        // message passed as show_logout_tip.
                        Intent activeLogin = new Intent(Changdu.this, UserLoginActivity.class);
                        activeLogin.putExtra("show_logout_tip", entity.errMsg);
                        startActivity(activeLogin);
                    }

                    @Override
                    public void doButton1() {
                    }
                });
                // The dialog is skipped when the activity is finishing, since showing a dialog on
                // a finishing activity's window fails.
                if (!isFinishing()) {
                    logoutDialog.show();
                }
            }
        }

        @Override
        public void onError(int tag, int code, LoadOptions options) {
            // On a failed request the header is rebuilt from the local session through
            // refreshUserInfo(null).
            refreshUserInfo(null);
        }
    };

    /**
     * Handles the 40054 reply: on success the pushed books are added to the shelf database on the
     * shared executor, and a shelf child that is current is reloaded afterwards.
     */
    private DataListener<ProtocolData.Response_40054> bookPushListener = new DataListener<ProtocolData.Response_40054>() {

        @Override
        public void onPulled(int protocol, ProtocolData.Response_40054 entity, LoadOptions options) {
            ArrayList<ProtocolData.Response_8002_Book> items;
            if (BaseNdData.RESULT_SUCCSSED == entity.resultState) {
                items = entity.items;
            } else {
                LogUtil.debug("\u8bfb\u53d6\u4e66\u7c4d\u63a8\u9001\u5931\u8d25:" + entity.errMsg);
                items = null;
            }
            // Null and empty lists stop here, so onPostExecute always receives true; a failing
            // addPushBooks is only printed and the shelf is still refreshed.
            if (items != null && items.size() > 0) {

                final ArrayList<ProtocolData.Response_8002_Book> pushBooks = items;
                new AsyncTask<Void, Integer, Boolean>() {

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        int pushCount = pushBooks.size();
                        try {
                            BookshelfManager.addPushBooks(pushBooks);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return pushCount > 0;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);
                        if (result && getCurrentActivity() instanceof BookShelfActivity) {
                            ((BookShelfActivity) getCurrentActivity()).refreshShelf(true);
                        }
                    }
                }.executeOnExecutor(ThreadPools.EXECUTOR, new Void[0]);
            }
        }

        @Override
        public void onError(int type, int resultId, LoadOptions loadOptions) {

        }
    };

    /**
     * Click handler for every clickable view in the drawer header, chosen by view id; each path is
     * gated by the same 1000 ms click check and ends with the auto-track call.
     */
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (!AppUtil.isClickAllowed(v.hashCode(), 1000)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            switch (v.getId()) {
                case R.id.avatar:
                case R.id.name:
                // Avatar, name and name tip all open the action string stored in the avatar's tag
                // by refreshUserInfo; when the tag is missing or empty, PersonActivity opens
                // instead.
                case R.id.tv_name_tip: {
                    Analytics2.logClick("Click", null, "20010200");
                    Object tag = avatarView.getTag();
                    if (tag instanceof String) {
                        String action = (String) tag;
                        if (!StringUtil.isEmpty(action)) {
                            ActionRouter.getInstance().open(Changdu.this, action);
                            break;
                        }
                    }
                    setTrackPosition(20030200L);
                    Analytics.trackPosition(20030200L);
                    PersonActivity.start(Changdu.this);
                    break;
                }
                case R.id.changdu_coin:
                case R.id.changdu_coin_textview:
                    NdActionDispatcher.from(Changdu.this).openRecharge();
                    break;
                // Gift coins open the FREE_COIN_ACTION action stored by fetchAppConfig when there
                // is one, otherwise the gift money details screen.
                case R.id.gift_coin: {
                    Analytics.trackPosition(20030400L);
                    ClickStatistics.onClick(Changdu.this, "CBL-MX-006", "\u4fa7\u8fb9\u680f-\u793c\u5238\u660e\u7ec6");
                    String freeCoinAction = StorageManager2.getInstance().getString("FREE_COIN_ACTION", "");
                    if (!StringUtil.isEmpty(freeCoinAction)) {
                        ActionRouter.openAction(Changdu.this, freeCoinAction);
                        break;
                    }
                    Intent intent = new Intent(Changdu.this, GiftMoneyDetailsActivity.class);
                    startActivity(intent);
                    break;
                }
                // This view is only visible when RemoteConfig reports debug mode; it feeds a fixed
                // sample message to PushMessageManager and then opens the profile editor.
                case R.id.iv_changdu_to_person:
                    PushMessageManager.getInstance(v.getContext())
                            .processMessage(PushMessageManager.parseMsgInfo("{\"act\":\"http://www.baidu.com\",\"msgid\":\"62921\",\"badge\":\"3\"}"),
                                    true, "\u6d4b\u8bd5");
                    openProfileEditor();
                    break;
                case R.id.iv_phone_bind: {
                    Analytics.trackPosition(20030100L);
                    Analytics2.logClick("Click", null, "20010100");
                    // The show_slide_bind_phone resource decides the mode: phone binding with the
                    // session's phone and account, otherwise the BIND_EMAIL_ACTION action from the
                    // config, or MailBindingActivity with the session email; both screens return
                    // through BIND_REQUEST_11100.
                    boolean needBindPhone = getResources().getBoolean(R.bool.show_slide_bind_phone);
                    Intent intent = new Intent(Changdu.this, PhoneBindingActivity.class);
                    if (needBindPhone) {
                        intent.setClass(Changdu.this, PhoneBindingActivity.class);
                        UserSession session = SessionManager.getSession();
                        intent.putExtra("from", true);
                        if (session != null) {
                            intent.putExtra("phone", session.getPhone());
                            intent.putExtra("account", session.getAccount());
                        }
                        startActivityForResult(intent, BIND_REQUEST_11100);
                        break;
                    }
                    String bindEmailAction = StorageManager2.getInstance().getString("BIND_EMAIL_ACTION", "");
                    if (!StringUtil.isEmpty(bindEmailAction)) {
                        ActionRouter.getInstance().open(Changdu.this, bindEmailAction);
                        break;
                    }
                    Intent mailIntent = new Intent(Changdu.this, MailBindingActivity.class);
                    UserSession session = SessionManager.getSession();
                    if (session != null) {
                        mailIntent.putExtra("eMail", session.getEmail());
                    }
                    startActivityForResult(mailIntent, BIND_REQUEST_11100);
                    break;
                }
                case R.id.newer_recharge:
                case R.id.recharge_button:
                case R.id.recharge_tx:
                case R.id.rl_charge_area: {
                    // Every recharge entry in the header records position 20030600 and the same
                    // click events before opening the recharge screen.
                    long position = 20030600;
                    Analytics.trackPosition(position);
                    setTrackPosition(position);
                    StatAgent.onEvent(Changdu.this, "60001", "\u4fa7\u8fb9\u680f_\u83dc\u5355_\u5145\u503c");
                    ClickStatistics.onClick(v.getContext(), "CBL-CZ-002", "\u4fa7\u8fb9\u680f-\u5145\u503c");
                    Analytics2.logClick("Click", "", "20010300");
                    NdActionDispatcher.from(Changdu.this).openRecharge();
                    break;
                }
                case R.id.rl_sign_area:
                case R.id.sign_button:
                case R.id.sign_tx: {
                    // When the server session is gone but the header still shows a user, sign-in
                    // first sends the user to login with LOGIN_REQUEST_1100.
                    if (!SessionManager.isLoggedIn() && loggedIn) {
                        Intent intent = new Intent(Changdu.this, UserLoginActivity.class);
                        startActivityForResult(intent, LOGIN_REQUEST_1100);
                        break;
                    }
                    Analytics.trackPosition(20031000L);
                    ClickStatistics.onClick(v.getContext(), "CBL-QD-001", "\u4fa7\u8fb9\u680f-\u7b7e\u5230");
                    // A configured SIDEBAR_ACTION_SIGN_IN action replaces the built-in sign-in
                    // flow; onSignInClicked is used only without one.
                    String signAction = StorageManager2.getInstance().getString("SIDEBAR_ACTION_SIGN_IN", "");
                    if (!TextUtils.isEmpty(signAction)) {
                        ActionRouter.getInstance().open(Changdu.this, signAction);
                        break;
                    }
                    onSignInClicked();
                    // The signed icon is shown right after the tap; refreshSignState later resets
                    // it from the session's signedToday flag.
                    signButton.setBackgroundResource(R.drawable.menu_header_signed_icon_selector);
                    break;
                }
                case R.id.setting:
                    Analytics.trackPosition(20030300L);
                    Analytics2.logClick("Click", null, "20010900");
                    // The settings button reuses the grid's item 5 handling, which opens
                    // SettingAll.
                    onItemClick(5);
                    break;
                default:
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private DataListener<ProtocolData.TopicQuickResponse> topicListener = new DataListener<ProtocolData.TopicQuickResponse>() {

        @Override
        public void onPulled(int protocol, ProtocolData.TopicQuickResponse entity, LoadOptions options) {
            // The topic menu is rebuilt from each 10004 reply; errors are ignored and the menu
            // keeps its current content.
            updateTopicMenu(entity);
        }

        @Override
        public void onError(int protocol, int errCode, LoadOptions options) {
        }
    };

    private void updatePersonalTabBadge(int notice_count, boolean sign) {
        // The personal tab is marked when there are unread messages or the user has not signed
        // today, but hasPersonalRedPoint and grid item 3 follow the unread count only; for example
        // 0 unread and unsigned marks the tab but leaves the flag false.
        tabAdapter.setRedPoint(R.id.changdu_tab_personal, notice_count > 0 || !sign);
        if (notice_count > 0) {
            hasPersonalRedPoint = true;
        } else {
            hasPersonalRedPoint = false;
        }
        if (headGridLayout != null) {
            headGridLayout.setRedPoint(hasPersonalRedPoint, 3);
        }
    }

    private void initDrawer() {
        // Registers drawerListener, which drives the menu guide and float-view fading.
        drawerOpenPending = false;
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawerLayout.setDrawerListener(drawerListener);
    }

    private void updateCoinShopTitle(boolean newerExists) {
        // A newer-user offer swaps the normal charge area for the newer recharge view; the charge
        // button's title is only updated while the normal area shows.
        if (chargeArea != null) {
            chargeArea.setVisibility(newerExists ? View.GONE : View.VISIBLE);
        }
        if (newerRechargeView != null) {
            newerRechargeView.setVisibility(newerExists ? View.VISIBLE : View.GONE);
        }

        if (null != menuHeaderView && !newerExists) {
            TextView topUpView = (TextView) menuHeaderView.findViewById(R.id.recharge_tx);
            if (null == topUpView) {
                return;
            }
            String actUrl = ZoneConfigManager.getConfigUrl();
            // Created lazily on the main looper because this can be called before onCreate creates
            // requestClient.
            if (requestClient == null) {
                requestClient = new DataRequestManager(Looper.getMainLooper());
            }

            // Reads the cached 10011 config only, with no network request; the server's
            // coinShopTitle is used when the is_use_service_title resource allows it, and an empty
            // title leaves the layout text.
            ProtocolData.Response_10011 config = requestClient.getCachedData(RefreshType.ACT,
                    ProtocolData.Response_10011.class, actUrl);
            String shopTitle = null;
            if (null != config && ResourceUtil.getBoolean(R.bool.is_use_service_title)) {
                shopTitle = config.coinShopTitle;
            }

            if (!StringUtil.isEmpty(shopTitle)) {
                topUpView.setText(shopTitle);
            }
        }
    }

    @SuppressLint("NewApi")
    private void initViews() {
        panelShell = (FrameLayout) findViewById(R.id.panel_shell);
        tabBackground = findViewById(R.id.tabs_bg);
        tabRecycler = (RecyclerView) findViewById(R.id.tabs);
        // Starts with 4 spans; refreshTabs resets the span count to the number of visible tabs,
        // and the layout-params override makes each tab fill the bar's height.
        tabLayoutManager = new GridLayoutManager(this, 4) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                RecyclerView.LayoutParams params = super.generateDefaultLayoutParams();
                params.height = RecyclerView.LayoutParams.MATCH_PARENT;
                return params;
            }
        };
        tabRecycler.setLayoutManager(tabLayoutManager);
        tabAdapter = new ChangduTabAdapter(this);
        tabRecycler.setAdapter(tabAdapter);
        tabAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (!AppUtil.isClickAllowed(v.hashCode(), 1000)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                ChangduTabAdapter.TabItem data = (ChangduTabAdapter.TabItem) v.getTag(R.id.style_click_wrap_data);
                if (data != null) {
                    // Tapping the current tab runs switchTab, which scrolls the shelf to top,
                    // returns the store to its root or refreshes the finder; tapping another tab
                    // selects it with isClicked true so click analytics are logged.
                    if (currentTabId == data.id) {
                        switchTab(data.id);
                    } else {
                        selectTabWithFlag(data.id, true);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        SystemUtil.setBackground(tabBackground, SkinManager.getInstance().getDrawable("changdu_tab_bg"));

        // Inflated without a parent; it is added to menuContainer further down, before
        // headMenuLayout.
        menuHeaderView = View.inflate(this, R.layout.layout_shell_menu_header, null);

        // The 601 reply stores its isHideGoogle flag under IS_HIDE_GOOGLE; errors are ignored.
        // requestClient must already exist here, which onCreate ensures.
        String url = new NetWriter().url(601);
        requestClient.pullNdData(RefreshType.ACT, 0, url, ProtocolData.Response_601.class, null, null, new DataListener<ProtocolData.Response_601>() {
            @Override
            public void onPulled(int type, ProtocolData.Response_601 entity, LoadOptions options) {
                StorageManager2.getInstance().putBoolean("IS_HIDE_GOOGLE", entity.isHideGoogle);
            }

            @Override
            public void onError(int type, int resultId, LoadOptions loadOptions) {

            }
        }, false);

        if (fallbackHandler != null) {
            // Three seconds later fallbackHandler refreshes the float window through
            // handleSdkMessage.
            fallbackHandler.sendEmptyMessageDelayed(0, 3000L);
        }

        // A pending url opens the store tab, where openPendingTab consumes it; otherwise the
        // restored tab is selected.
        if (null != pendingUrl) {
            selectTab(R.id.changdu_tab_book_store);
        } else {
            selectTab(currentTabId);
            if (currentTabId != R.id.changdu_tab_book_store || currentTabId != R.id.changdu_tab_finder || currentTabId != R.id.changdu_tab_last_read) {
                refreshUserInfoData();
            }
        }
        avatarView = (UserHeadView) menuHeaderView.findViewById(R.id.avatar);
        // The avatar gets a 1 dp white border and, when a session with a head url exists, its
        // avatar right away, before the user-info reply arrives.
        avatarView.setBorderWidth(AppUtil.dipToPx(1.0F));
        avatarView.setBorderColor(Color.WHITE);
        avatarView.setOnClickListener(avatarClickListener);
        try {
            UserSession session = SessionManager.getSession();
            if (session != null && !TextUtils.isEmpty(session.getHeadUrl()))
                updateAvatar(session.getHeadUrl(), session.isVip, session.headFrameUrl);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        nameView = (TextView) menuHeaderView.findViewById(R.id.name);
        nameView.setOnClickListener(avatarClickListener);

        View changduToPerson = menuHeaderView.findViewById(R.id.iv_changdu_to_person);
        changduToPerson.setOnClickListener(avatarClickListener);
        // This debug entry stays hidden unless RemoteConfig reports debug mode.
        changduToPerson.setVisibility(RemoteConfig.getInstance().isDebug() ? View.VISIBLE : View.GONE);

        nameTipView = (TextView) menuHeaderView.findViewById(R.id.tv_name_tip);
        nameTipView.setOnClickListener(avatarClickListener);
        expLevelView = (ExpLevelView) menuHeaderView.findViewById(R.id.exp_level_view);
        userPanel = menuHeaderView.findViewById(R.id.user_panel);
        // Compound drawables are removed from the coin texts; any Throwable here is only printed.
        coinTextView = (TextView) userPanel.findViewById(R.id.changdu_coin_textview);
        if (coinTextView != null) {
            try {
                coinTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        giftCoinTextView = (TextView) userPanel.findViewById(R.id.gift_coin_textview);
        if (giftCoinTextView != null) {
            try {
                giftCoinTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        phoneBindButton = (ImageView) menuHeaderView.findViewById(R.id.iv_phone_bind);
        phoneBindButton.setOnClickListener(avatarClickListener);
        settingButton = (ImageView) menuHeaderView.findViewById(R.id.setting);
        settingButton.setOnClickListener(avatarClickListener);
        menuHeaderView.findViewById(R.id.rl_sign_area).setOnClickListener(avatarClickListener);
        chargeArea = menuHeaderView.findViewById(R.id.rl_charge_area);
        chargeArea.setOnClickListener(avatarClickListener);
        newerRechargeView = menuHeaderView.findViewById(R.id.newer_recharge);
        newerRechargeView.setOnClickListener(avatarClickListener);
        coinView = userPanel.findViewById(R.id.changdu_coin);
        coinView.setOnClickListener(avatarClickListener);
        giftCoinView = userPanel.findViewById(R.id.gift_coin);
        giftCoinView.setOnClickListener(avatarClickListener);

        menuView = findViewById(R.id.menu);

        signButton = (ImageView) menuHeaderView.findViewById(R.id.sign_button);
        SystemUtil.setBackground(menuView, SkinManager.getInstance().getDrawable("bg_shelf_menu"));
        SystemUtil.setBackground(menuHeaderView, SkinManager.getInstance().getDrawable("touxiang_bg"));

        // The header goes into menuContainer before initHeadMenu adds headMenuLayout, so it comes
        // first in the container.
        menuContainer = (LinearLayout) findViewById(R.id.ll_menu_add);
        menuContainer.addView(menuHeaderView);
        // Top padding comes from SmartBarUtils so the header clears the status area.
        menuHeaderView.setPadding(menuHeaderView.getPaddingLeft(), SmartBarUtils.getNavigationBarPaddingTop(this),
                menuHeaderView.getPaddingRight(), menuHeaderView.getPaddingBottom());

        headGridLayout = (HeadGridLinearLayout) findViewById(R.id.headGridLinearLayout);
        headGridLayout.setOnClicklisten(this);
        initHeadMenu();

        // Queues the topic-menu pull; refreshTabs(true) then rebuilds the tab bar from the stored
        // flags.
        messageHandler.sendEmptyMessage(RESULT_SWITCH_ACCOUNT);
        refreshTabs(true);
    }

    /**
     * Decides whether the user still needs to sign in today: only when the session is not marked
     * signedToday and NdDataHelper.needSignIn() agrees. It sets the sign icon and hasSignRedPoint
     * and pushes the result to the shelf activity.
     */
    private void refreshSignState() {
        UserSession currentSession = SessionManager.getSession();
        boolean signed = currentSession != null && currentSession.signedToday;
        final boolean needSign = !signed && NdDataHelper.needSignIn();

        if (needSign) {
            signButton.setBackgroundResource(R.drawable.menu_header_unsign_icon_selector);
            hasSignRedPoint = true;
        } else {
            signButton.setBackgroundResource(R.drawable.menu_header_signed_icon_selector);
            hasSignRedPoint = false;
        }

        BaseActivity activity = ActivityStack.getInstance().find(new ActivityStack.ActivityFilter() {

            @Override
            public boolean accept(BaseActivity activity) {
                return activity != null && (activity instanceof BookShelfActivity);
            }
        });
        boolean isBSActivity = false;
        if (activity != null && (activity instanceof BookShelfActivity)) {
            ((BookShelfActivity) activity).setCompletePointVisible(needSign);
            isBSActivity = true;
        }
        // When no shelf activity is in ActivityStack yet, a one-off Handler on the calling
        // thread's looper looks again once, 300 ms later; if it is still missing the state is
        // dropped.
        if (!isBSActivity) {
            //当没有bookshelf的Activity时候
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    BaseActivity actBS = ActivityStack.getInstance().find(new ActivityStack.ActivityFilter() {

                        @Override
                        public boolean accept(BaseActivity activity) {
                            return activity != null && (activity instanceof BookShelfActivity);
                        }
                    });
                    if (actBS != null && (actBS instanceof BookShelfActivity)) {
                        ((BookShelfActivity) actBS).setCompletePointVisible(needSign);
                    }
                }
            }.sendEmptyMessageDelayed(0, 300);
        }

    }

    /**
     * Rebuilds the visible tabs from tabItems: newer needs SHOW_NOVICE_KEY, welfare needs a stored
     * welfare url, last-read needs SHOW_LAST_READ_KEY, personal needs SHOW_PERSONAL_KEY, finder is
     * always left out, and the others always pass.
     */
    public void refreshTabs(boolean refresh) {
        boolean novice = prefs.getBoolean(SHOW_NOVICE_KEY, false);
        boolean personal = prefs.getBoolean(SHOW_PERSONAL_KEY, false);
        boolean lastread = prefs.getBoolean(SHOW_LAST_READ_KEY, false);
        boolean newerExists = prefs.getBoolean(SHOW_NEW_PEOPLE_KEY, false);
        boolean welfareExists = !StringUtil.isEmpty(StorageManager2.getInstance().getString("URL_WELFARE_CENTER", ""));
        int bonusRedPoint = prefs.getInt(BONUS_RED_POINT_KEY, 0);

        updateCoinShopTitle(newerExists);
        List<ChangduTabAdapter.TabItem> showList = new ArrayList<>();

        int size = tabItems.size();
        for (int i = 0; i < size; i++) {
            ChangduTabAdapter.TabItem data = tabItems.get(i);
            int showTabId = data.id;

            // Example: with ids shelf, store, finder, last-read, personal and welfare, only the
            // last-read flag set and no welfare url, the list becomes shelf, store and last-read,
            // giving three spans.
            if ((showTabId != R.id.changdu_tab_newer || novice) && showTabId != R.id.changdu_tab_finder
                    && (showTabId != R.id.changdu_tab_welfare || welfareExists)
                    && (showTabId != R.id.changdu_tab_last_read || lastread)
                    && (showTabId != R.id.changdu_tab_personal || personal)) {
                if (showTabId == R.id.changdu_tab_welfare) {
                    // The welfare tab's red point follows the stored bonus count, shown when it is
                    // above 0.
                    data.showRedPoint = bonusRedPoint > 0;
                }
                showList.add(data);
            }
        }

        // The span count equals the number of visible tabs; GridLayoutManager rejects a count
        // below 1, and the shelf and store tabs always pass the filter when the array holds them.
        tabLayoutManager.setSpanCount(showList.size());
        tabAdapter.setDataArray(showList);

        // When the current tab is no longer visible the shelf is selected; when it still is, it is
        // only re-selected if refresh is true.
        boolean exists = false;
        for (ChangduTabAdapter.TabItem data : showList) {
            if (currentTabId != data.id) {
                continue;
            }

            if (refresh) {
                selectTab(currentTabId);
            }
            exists = true;
            break;
        }

        if (!exists) {
            selectTab(R.id.changdu_tab_book_shelf);
        }
    }

    /**
     * With a null reply the data comes from the current session, or from the session
     * SessionBuilder loads and installs; resultState is forced to RESULT_OK_CODE so the header is
     * filled. With no session at all the header shows the logged-out state.
     */
    private void refreshUserInfo(ProtocolData.GetUserInfoResponse entity) {
        if (null == entity) {
            if (SessionManager.getSession() != null) {
                ProtocolData.GetUserInfoResponse emptyEntity = ProtocolData.getInstance().new GetUserInfoResponse(null);
                entity = new UserSession().toUserInfo(emptyEntity, SessionManager.getSession());
                entity.resultState = RESULT_OK_CODE;
                // The head url's extra parameters are cut off by stripUrlParams before use.
                entity.userHeadImg = stripUrlParams(entity.userHeadImg);
            } else {
                UserSession userSession = new SessionBuilder().load();
                SessionManager.setSession(userSession);

                if (null != userSession) {
                    ProtocolData.GetUserInfoResponse emptyEntity = ProtocolData.getInstance().new GetUserInfoResponse(null);
                    entity = new UserSession().toUserInfo(emptyEntity, userSession);
                    entity.resultState = RESULT_OK_CODE;
                    entity.userHeadImg = stripUrlParams(entity.userHeadImg);
                }
            }
        }

        // The pay info and the session are updated from every reply; the session is written to
        // storage on the shared executor only when the user id is positive and the account is not
        // empty.
        if (entity != null) {
            PayOrderManager.getInstance().payInfo.account = entity.account;
            PayOrderManager.getInstance().payInfo.nickName = entity.nickName;
            PayOrderManager.getInstance().payInfo.money = entity.money;
            PayOrderManager.getInstance().payInfo.giftMoney = entity.giftMoney;
            PayOrderManager.getInstance().payInfo.userId = entity.userId;
            SessionManager.setSession(new UserSession().update(SessionManager.getSession(), entity));
            if (entity.userId > 0L && !TextUtils.isEmpty(entity.account)) {
                new AsyncTask<Object, Void, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        new SessionBuilder().save(SessionManager.getSession());
                        return null;
                    }
                }.executeOnExecutor(ThreadPools.EXECUTOR);
            }

            // Only RESULT_OK_CODE fills the header; any other state keeps the current views but
            // marks loggedIn false.
            if (entity.resultState == RESULT_OK_CODE) {
                updateAvatar(entity.userHeadImg, entity.isVip, entity.headFrameUrl);
                // The tag holds the avatar action that avatarClickListener opens.
                avatarView.setTag(entity.avatarNdAction);
                if (nameView != null) {
                    nameView.setText(Smileyhelper.getInstance().buildSmileySpannable(entity.nickName));
                }

                if (nameTipView != null) {
                    nameTipView.setVisibility(View.GONE);
                }
                if (expLevelView != null) {
                    // The level badge shows only for an experience level above 0.
                    if (entity.expLv > 0) {
                        expLevelView.setVisibility(View.VISIBLE);
                        expLevelView.setExpImgString(entity.expImg);
                    } else {
                        expLevelView.setVisibility(View.GONE);
                    }
                }

                if (userPanel != null) {
                    userPanel.setVisibility(View.VISIBLE);
                }
                if (coinTextView != null) {
                    coinTextView.setText(String.valueOf(entity.money));
                }

                if (giftCoinTextView != null) {
                    giftCoinTextView.setText(String.valueOf(entity.giftMoney));
                }

                refreshSignState();
                updatePhoneBinding(entity.phone, entity.eMail, entity.emailBoundStatus);
                loggedIn = true;
            } else {
                loggedIn = false;
                refreshSignState();
            }
        } else {
            if (avatarView != null) {
                avatarView.setHeadResource(R.drawable.default_big_avatar);
            }
            if (nameTipView != null) {
                nameTipView.setVisibility(View.VISIBLE);
            }
            if (expLevelView != null) {
                expLevelView.setVisibility(View.GONE);
            }
            if (userPanel != null) {
                userPanel.setVisibility(View.GONE);
            }
            loggedIn = false;
            refreshSignState();
        }
    }

    /**
     * Stores server-driven tab flags in the "CIRCLE" preferences. Each pair is written only when
     * it differs from the stored one, and the tab bar is rebuilt only when something changed;
     * replies other than RESULT_OK_CODE are ignored.
     */
    private void saveUserConfig(final ProtocolData.GetUserInfoResponse entity) {
        if (entity == null || entity.resultState != RESULT_OK_CODE) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        boolean noviceExists = prefs.getBoolean(SHOW_NOVICE_KEY, false);
        boolean newPeopleExistsNow = prefs.getBoolean(SHOW_NEW_PEOPLE_KEY, false);
        int userMenuRedPoint = prefs.getInt(BONUS_RED_POINT_KEY, 0);
        boolean needUpdateUI = false;
        // Example: stored novice flag false and a reply with isShowNoviceEntrance true writes both
        // novice and new-people keys and later calls refreshTabs(false).
        if (noviceExists != entity.isShowNoviceEntrance || newPeopleExistsNow != entity.showNewPeople) {
            needUpdateUI = true;
            editor.putBoolean(SHOW_NOVICE_KEY, entity.isShowNoviceEntrance);
            editor.putBoolean(SHOW_NEW_PEOPLE_KEY, entity.showNewPeople);
        }

        boolean personalExistsNow = prefs.getBoolean(SHOW_PERSONAL_KEY, false);
        boolean lastreadExistsNow = prefs.getBoolean(SHOW_LAST_READ_KEY, false);

        if (personalExistsNow != entity.personalMainPage
                || lastreadExistsNow != entity.lastFunction) {
            needUpdateUI = true;
            editor.putBoolean(SHOW_PERSONAL_KEY, entity.personalMainPage);
            editor.putBoolean(SHOW_LAST_READ_KEY, entity.lastFunction);
        }

        if (userMenuRedPoint != entity.bonusIsShowRedPoint) {
            needUpdateUI = true;
            editor.putInt(BONUS_RED_POINT_KEY, entity.bonusIsShowRedPoint);
        }
        if (needUpdateUI) {
            // apply() writes asynchronously, but the in-memory values refreshTabs reads are
            // already updated.
            editor.apply();
            refreshTabs(false);
        }
        // The shop type is stored on every successful reply, changed or not.
        StorageManager2.getInstance().putInt("USER_SHOP_TYPE", entity.userShopType);
    }

    /**
     * Pulls the 12042 key-value config and copies each known key into StorageManager2; unknown and
     * empty keys are skipped, and the tab bar is rebuilt only when the welfare url changed.
     */
    private void fetchAppConfig() {
        String url = new NetWriter().url(12042);
        requestClient.pullNdData(RefreshType.ACT, 12042, url, ProtocolData.Response_12042.class, null, null, new DataListener<ProtocolData.Response_12042>() {

            @Override
            public void onPulled(int type, ProtocolData.Response_12042 entity, LoadOptions options) {
                if (entity.resultState == RESULT_OK_CODE) {
                    boolean needUpdateUI = false;
                    for (ProtocolData.KeyValue values : entity.datas) {
                        if (values == null || TextUtils.isEmpty(values.key)) {
                            continue;
                        }
                        String command = values.key;

                        switch (command) {
                            case "welfareCenterUrl": {
                                String perWelfareUrl = StorageManager2.getInstance().getString("URL_WELFARE_CENTER", "");
                                if (null == perWelfareUrl) {
                                    perWelfareUrl = "";
                                }
                                // A change counts when either url is non-empty and they differ;
                                // for example "" to "" does not, "" to a url does, and a url to ""
                                // does.
                                boolean perUrl = (!StringUtil.isEmpty(perWelfareUrl)) || (!StringUtil.isEmpty(values.value));
                                if (perUrl && !perWelfareUrl.equals(values.value)) {
                                    needUpdateUI = true;
                                }
                                StorageManager2.getInstance().putString("URL_WELFARE_CENTER", values.value);
                                break;
                            }
                            case "bookshelfShowSignIn":
                                StorageManager2.getInstance().putString("BOOK_SHELF_SHOW_SIGN_IN", values.value);
                                break;
                            case "pasteboardEnable":
                                StorageManager2.getInstance().putString("PASTEBOARD_ENABLE", values.value);
                                // A value of "0" turns prefetch off for this process; other values
                                // do not turn it back on here.
                                if (!TextUtils.isEmpty(values.value) && values.value.equalsIgnoreCase("0")) {
                                    ApplicationInit.isPrefetchEnabled = false;
                                }
                                break;
                            case "sideBarActionSignIn":
                                StorageManager2.getInstance().putString("SIDEBAR_ACTION_SIGN_IN", values.value);
                                break;
                            case "webViewCache":
                                try {
                                    // The value is JSON with enable, cacheSize and blackList,
                                    // defaulting to false, 0 and ""; malformed JSON is logged and
                                    // nothing is stored.
                                    JSONObject json = new JSONObject(values.value);
                                    boolean enable = json.optBoolean("enable", false);
                                    long cacheSize = json.optLong("cacheSize", 0L);
                                    String blackList = json.optString("blackList", "");
                                    StorageManager2.getInstance().putBoolean("KEY_ENABLE_WEB_CACHE", enable);
                                    StorageManager2.getInstance().putLong("KEY_WEB_CACHE_SIZE", cacheSize);
                                    StorageManager2.getInstance().putString("KEY_WEB_BLACK_LIST", blackList);
                                } catch (Throwable e) {
                                    LogUtil.debug(e);
                                }
                                break;
                            case "usercenterActionBindEmail":
                                StorageManager2.getInstance().putString("BIND_EMAIL_ACTION", values.value);
                                break;
                            case "txtexpiretime":
                                if (!TextUtils.isEmpty(values.value)) {
                                    long seconds = -1L;
                                    try {
                                        // The value is in hours and is stored as seconds: "1.5"
                                        // gives 5400; text that does not parse stores -1.
                                        seconds = (long) (Float.parseFloat(values.value) * 3600.0F);
                                    } catch (Exception ex) {
                                        //ignore
                                    }
                                    ApplicationInit.lastLaunchTime = seconds;
                                }
                                break;
                            case "blacklist":
                                LogUtil.debug("===========blacklist=" + values.value);
                                StorageManager2.getInstance().putString("BLACKLIST", values.value);
                                break;
                            // These action strings are read back by the gift-coin, sign-in and
                            // point-center handlers.
                            case "usercenterActionFreeCoin":
                                StorageManager2.getInstance().putString("FREE_COIN_ACTION", values.value);
                                break;
                            case "bookshelfActionPointCenterToTask":
                                StorageManager2.getInstance().putString("POINT_CENTER_TASK_ACTION", values.value);
                                break;
                            case "bookshelfActionPointCenter":
                                StorageManager2.getInstance().putString("POINT_CENTER_ACTION", values.value);
                                break;
                            default:
                                break;
                        }
                    }
                    if (needUpdateUI) {
                        refreshTabs(false);
                    }
                }
            }

            @Override
            public void onError(int protocol, int errCode, LoadOptions options) {
                LogUtil.debug("tag:" + protocol + ",errorCode:" + errCode);
            }
        }, true);

    }

    /**
     * Sends the Android id with protocol 8104 without a listener; the click check keyed on
     * AppConfig.url drops calls made within 1000 ms of the previous one.
     */
    private void uploadAndroidId() {
        if (!AppUtil.isClickAllowed(AppConfig.url.hashCode(), 1000))
            return;
        NetWriter netWriter = new NetWriter();
        netWriter.append("androidId", AppUtil.getAndroidId());
        String url = netWriter.url(8104);
        requestClient.pullNdData(RefreshType.ACT, 8104, url, ProtocolData.BaseResponse.class, null, null, null, true);
    }

    private void initData() {
        // Preferences must be open before initViews, because it ends by calling refreshTabs, which
        // reads them.
        initSharedPrefs();
        initViews();
    }

    /**
     * A second back press within 2000 ms of the first exits after 300 ms through
     * clearCacheAndExit; otherwise the time is recorded and a toast is shown. Example: presses at
     * 0 and 1500 ms exit, presses at 0 and 2500 ms show the toast twice.
     */
    private void handleBackPress() {
        if (System.currentTimeMillis() - lastBackPressTime < 2000L) {
            // Resetting to 0 makes any later press start over with the toast.
            lastBackPressTime = 0L;
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    clearCacheAndExit();
                }
            }.sendEmptyMessageDelayed(0, 300L);
        } else {
            lastBackPressTime = System.currentTimeMillis();
            ToastUtil.show(R.string.exit_tip);
        }

    }

    private boolean openDrawer() {
        drawerLayout.openDrawer(menuView);
        return true;
    }

    /**
     * A VIEW intent whose data carries showshop=1, ignoring case and surrounding spaces, saves
     * showshop=true in the "needshop" preferences.
     */
    private void handleViewIntent() {
        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();
            if (null != data) {
                String isShowShop = data.getQueryParameter("showshop");
                if (null != isShowShop && "1".equalsIgnoreCase(isShowShop.trim())) {
                    SharedPreferences.Editor editor = ApplicationInit.appContext
                            .getSharedPreferences("needshop", MODE_PRIVATE).edit();
                    editor.putBoolean("showshop", true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Cuts the url at the first comma after the '?': "img.png?ver=3,x" becomes "img.png?ver=3".
     * Without a '?', or with it at index 0, or with no comma after it, the string is returned
     * unchanged.
     */
    private String stripUrlParams(String photoKey) {
        if (!TextUtils.isEmpty(photoKey)) {
            int pos = photoKey.indexOf("?");
            int pos2 = photoKey.indexOf(",", pos);
            if (pos > 0 && pos2 > 0) {
                photoKey = photoKey.substring(0, pos2);
            }
        }
        return photoKey;
    }

    /**
     * Requests pushed books with protocol 40054 only when logged in and requestClient exists; the
     * click check drops repeats of the same url within 3000 ms.
     */
    private void pullPushedBooks() {
        if (SessionManager.isLoggedIn() && requestClient != null) {
            String url = new NetWriter().url(40054);
            if (!AppUtil.isClickAllowed(url.hashCode(), 3000)) {
                return;
            }

            requestClient.pullNdData(RefreshType.ACT, 40054, url, ProtocolData.Response_40054.class, null, null,
                    bookPushListener, false);
        }
    }

    private void initFloatView() {
        // The float window is created once, over the panel_main view; the click listener is set
        // again on every call.
        if (floatWindow == null) {
            floatWindow = new FloatWindow(this, drawerLayout.findViewById(R.id.panel_main));
        }
        floatWindow.setOnClickListener(tabClickListener);
    }

    private void pullTopicQuick() {
        if (requestClient != null) {
            // Passes the 10004 cache path along with the request so topicListener can be fed from
            // it.
            String cachePath = requestClient.getCachePath(RefreshType.ACT,
                    10004, null, null, ProtocolData.TopicQuickResponse.class);
            String url = MetaDetailHelper.getUrl(10004, null);
            requestClient.pullNdData(RefreshType.ACT, 10004, url,
                    ProtocolData.TopicQuickResponse.class, null, cachePath, topicListener, true);
        }
    }

    private void initHeadMenu() {
        // Created once, sized to the display width, and shows its default entries until topics
        // arrive.
        if (null == headMenuLayout) {
            headMenuLayout = new HeadMenuLinearLayout(this, drawablePullover, getWindowManager().getDefaultDisplay().getWidth());
            headMenuLayout.showDefault();
            menuContainer.addView(headMenuLayout);
        }
    }

    /**
     * Requests user info (1001) with chl, UtcOffset, android_id and, when a gender was saved (0 or
     * more), sex. It does nothing when logged out, and the click check drops a repeat of the same
     * url within 1000 ms.
     */
    private void pullUserInfo() {
        if (SessionManager.isLoggedIn() && requestClient != null) {
            String cachePath = requestClient.getCachePath(RefreshType.QT, 1001, null, null,
                    ProtocolData.GetUserInfoResponse.class);
            ContentValues values = new ContentValues();
            values.put("chl", ApplicationInit.deviceIdentifier);
            values.put("UtcOffset", Long.valueOf(AppUtil.getUtcOffset()));
            values.put("android_id", AppUtil.getAndroidId());
            int gender = StorageManager2.getInstance().getInt("first_select_gender", -1);
            if (gender >= 0) {
                values.put("sex", Integer.valueOf(gender));
            }
            String url = MetaDetailHelper.getUrl(1001, values);
            if (!AppUtil.isClickAllowed(url.hashCode(), 1000)) {
                return;
            }
            requestClient.pullNdData(RefreshType.QT, 1001, url, ProtocolData.GetUserInfoResponse.class, null,
                    cachePath, userInfoListener, true);
        }
    }

    private void registerSignReceiver() {
        signReceiver = new SignNotificationReceiver();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(HomeHelper.ACTION_SIGN);
        registerReceiver(signReceiver, iFilter);
    }

    /**
     * Drops every pending message of the four handlers so no delayed work reaches the activity
     * after onDestroy.
     */
    private void removeHandlerCallbacks() {
        if (null != startupHandler) {
            startupHandler.removeCallbacksAndMessages(null);
        }
        if (null != tabHandler) {
            tabHandler.removeCallbacksAndMessages(null);
        }
        if (null != fallbackHandler) {
            fallbackHandler.removeCallbacksAndMessages(null);
        }
        if (null != messageHandler) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    private void adjustInputMode() {
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * When no session exists, an auto-login runs on the executor: failure schedules another try
     * through retryDelayedInit, success fills the header from the new session in the same way
     * refreshUserInfo does, and onUserInfo applies the banner and tab config.
     */
    private void ensureLoginSession() {
        if (SessionManager.getSession() == null) {
            new AutoLoginTask(getBaseContext(), new LoginCallback() {
                @Override
                public void onFailed() {
                    retryDelayedInit();
                }

                @Override
                public void onSuccess() {
                    UserSession session = SessionManager.getSession();
                    String userImgUrl = stripUrlParams(session.getHeadUrl());
                    PayOrderManager.getInstance().payInfo.account = session.getAccount();
                    PayOrderManager.getInstance().payInfo.nickName = session.getNickName();
                    PayOrderManager.getInstance().payInfo.money = session.getMoney();
                    PayOrderManager.getInstance().payInfo.giftMoney = session.getGiftMoney();
                    PayOrderManager.getInstance().payInfo.userId = session.getUserId();

                    updateAvatar(userImgUrl, session.isVip, session.headFrameUrl);
                    if (nameView != null) {
                        nameView.setText(Smileyhelper.getInstance().buildSmileySpannable(session.getNickName()));
                    }
                    if (nameTipView != null) {
                        nameTipView.setVisibility(View.GONE);
                    }

                    if (expLevelView != null) {
                        if (session.getExpLevel() > 0) {
                            expLevelView.setVisibility(View.VISIBLE);
                            expLevelView.setExpImgString(session.getExpImg());
                        } else {
                            expLevelView.setVisibility(View.GONE);
                        }
                    }
                    if (userPanel != null) {
                        userPanel.setVisibility(View.VISIBLE);
                    }

                    if (coinTextView != null) {
                        coinTextView.setText(String.valueOf(session.getMoney()));
                    }
                    if (giftCoinTextView != null) {
                        giftCoinTextView.setText(String.valueOf(session.getGiftMoney()));
                    }
                    refreshSignState();
                    updatePhoneBinding(session.getPhone(), session.getEmail(), session.isEmailBound());
                    loggedIn = true;

                    if (headGridLayout != null) {
                        if (session.unreadComment > 0) {
                            hasUnreadComment = true;
                            headGridLayout.setRedPoint(hasUnreadComment, 4);
                        } else {
                            hasUnreadComment = false;
                            headGridLayout.setRedPoint(hasUnreadComment, 4);
                        }
                    }
                    refreshMessageBadge();

                    refreshBookshelfSign();

                    if (StorageManager2.getInstance().getBoolean("is_first_in", false)) {
                        handleFirstInstall(session.getUserId());
                    }

                    // Fresh user info is only requested when ApplicationInit.retryCount is at most
                    // 1.
                    if (ApplicationInit.retryCount <= 1) {
                        pullUserInfo();
                    }
                }

                @Override
                public void onUserInfo(ProtocolData.GetUserInfoResponse response) {
                    handleActivityBanner(response);
                    saveUserConfig(response);
                }

            }).executeOnExecutor(ThreadPools.EXECUTOR, new String[0]);
        } else {
            // A session is already there, so retryCount is set to the cap and retryDelayedInit
            // will not schedule more attempts.
            retryCount = MAX_RETRY_COUNT;
        }
    }

    /**
     * 登录未完成时，通过 messageHandler 延迟重试
     */
    private void retryDelayedInit() {
        // Each call adds one and runs ensureLoginSession 300 ms later; starting from 0 the counter
        // allows three runs, after which failures are no longer retried.
        if (messageHandler != null && retryCount < MAX_RETRY_COUNT) {
            retryCount++;
            messageHandler.sendEmptyMessageDelayed(RESULT_OK_CODE, 300L);
        }
    }

    /**
     * Widens the left-edge touch zone that opens the drawer by writing private androidx fields
     * through reflection; the zone only grows, for example 0.2 on a 1080 px wide screen sets it to
     * 216 px unless it is already larger. A DrawerLayout subclass does not declare mLeftDragger
     * itself, so lookup fails and nothing changes.
     */
    public static void adjustDrawerEdgeSize(Activity activity, DrawerLayout drawerLayout, float percent) {
        if (activity == null || drawerLayout == null) {
            return;
        }
        try {
            Field mDragger = drawerLayout.getClass().getDeclaredField("mLeftDragger");
            mDragger.setAccessible(true);
            ViewDragHelper viewDragHelper = (ViewDragHelper) mDragger.get(drawerLayout);

            Field mEdgeSize = viewDragHelper.getClass().getDeclaredField("mEdgeSize");
            mEdgeSize.setAccessible(true);
            int edge = mEdgeSize.getInt(viewDragHelper);

            int[] dimens = AppUtil.getScreenSize();
            mEdgeSize.setInt(viewDragHelper, Math.max(edge, (int) (dimens[0] * percent)));
        } catch (NoSuchFieldException e) {
            LogUtil.debug(e);
        } catch (IllegalArgumentException e) {
            LogUtil.debug(e);
            LogUtil.debug(e);
        } catch (IllegalAccessException e) {
            LogUtil.debug(e);
        }
    }

    /**
     * Sends the 70007 launch report without a listener and runs the update check; called from
     * onCreate and from each onNewIntent.
     */
    private void reportLaunch() {
        String url = new NetWriter().url(70007);
        requestClient.pullNdData(RefreshType.ACT, 70007, url,
                ProtocolData.BaseResponse.class, null, null, null, true);

        UpdateChecker.check(0, this, null);
    }

    /**
     * Runs find once per stack entry and finishes the match each time; the filter matches any
     * activity whose parent is not this group.
     */
    private void finishOtherActivities() {
        int count = ActivityStack.getInstance().size();
        for (int i = 0; i < count; i++) {
            BaseActivity activity = ActivityStack.getInstance().find(new ActivityStack.ActivityFilter() {

                @Override
                public boolean accept(BaseActivity activity) {
                    return activity != null && (activity.getParent() != Changdu.this);
                }
            });

            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Returns true only when an open drawer was closed, which lets callers such as
     * onOptionsItemSelected treat that as handled.
     */
    public boolean closeDrawerIfOpen() {
        if (null != drawerLayout && drawerLayout.isDrawerOpen(menuView)) {
            drawerLayout.closeDrawer(menuView);
            return true;
        }
        return false;
    }

    /**
     * Creates an empty file at the path when nothing is there, on AsyncTask's serial executor;
     * creation errors are swallowed.
     */
    private void ensureCacheFile() {
        final File file = new File(StorageUtils.basePath + File.separator
                + File.separator + HIDE_DIR_NAME);
        if (!file.isFile()) {
            new AsyncTask<Object, Object, Object>() {

                @Override
                protected Object doInBackground(Object... params) {
                    try {
                        file.createNewFile();
                    } catch (Exception e) {
                    }
                    return null;
                }
            }.execute();
        }
    }

    public static void setTabBarHidden(Activity activity, boolean isHidden) {
        setTabBarVisibility(activity, isHidden ? View.GONE : View.VISIBLE);
    }

    /**
     * On a new thread, when "/download" holds 20 or more .mp3 files, sorts them oldest first by
     * modification time and deletes the six oldest; for example 25 files leave 19.
     */
    private void cleanDownloadCache() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String cacheDir = StorageUtils.resolveFullPath("/download");
                File cacheParent = new File(cacheDir);
                if (cacheParent.exists()) {
                    ArrayList<File> files = FileUtil.listFiles(cacheParent, ".mp3");
                    if (files.size() >= 20) {
                        Collections.sort(files, new Comparator<File>() {

                            @Override
                            public int compare(File file0, File file1) {
                                return Long.compare(file0.lastModified(), file1.lastModified());
                            }
                        });

                        for (int i = 0; i < 6; i++) {
                            files.get(i).delete();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Works only for a child activity hosted by Changdu; hiding the bar also sets the content's
     * bottom margin to 0 so it fills the space, and showing it restores
     * uniform_bottom_panel_height.
     */
    public static void setTabBarVisibility(Activity activity, int visibility) {
        if (null != activity) {
            Activity parent = activity.getParent();
            if (null != parent && parent instanceof Changdu) {
                Changdu changdu = (Changdu) parent;
                changdu.tabRecycler.setVisibility(visibility);
                changdu.tabBackground.setVisibility(visibility);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) changdu.panelShell.getLayoutParams();
                params.bottomMargin = visibility == View.GONE ? 0 : (int) ResourceUtil.getDimension(R.dimen.uniform_bottom_panel_height);
                changdu.panelShell.setLayoutParams(params);
            }
        }
    }

    private void unregisterSignReceiver() {
        try {
            if (signReceiver != null)
                unregisterReceiver(signReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the store content: a pending url wins and is cleared; otherwise, with a back stack, it
     * either returns to the root and restarts the store (when pendingStoreSwitch is set) or goes
     * back one step; with no back stack it starts the store.
     */
    private void openPendingTab() {
        if (null != pendingUrl) {
            if (pendingUrl.equals(BOOK_SHOP_TARGET)) {
                startGroupActivity(BookStoreActivity.class, null,
                        Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if (!this.isStoreOnly) {
                    tabAdapter.setRedPoint(R.id.changdu_tab_book_store, false);
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("code_visit_url", pendingUrl);
                bundle.putBoolean("from_book_shop", true);
                launchActivity(null, StyleActivity.class, bundle,
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT, false);
            }
            pendingUrl = null;
        } else if (canGoBack()) {
            try {
                if (pendingStoreSwitch) {
                    backToRoot();
                    startGroupActivity(BookStoreActivity.class, null,
                            Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    pendingStoreSwitch = false;
                    if (!this.isStoreOnly) {
                        tabAdapter.setRedPoint(R.id.changdu_tab_book_store, true);
                    }
                } else {
                    goBack();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            startGroupActivity(BookStoreActivity.class, null,
                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            if (!this.isStoreOnly) {
                tabAdapter.setRedPoint(R.id.changdu_tab_book_store, false);
            }
        }
    }

    /**
     * Codes other than RESULT_OK_CODE and RESULT_SWITCH_ACCOUNT are ignored.
     */
    private void routeUiMessage(Message msg) {
        switch (msg.what) {
            case RESULT_OK_CODE: {
                ensureLoginSession();
                break;
            }

            case RESULT_SWITCH_ACCOUNT: {
                pullTopicQuick();
                break;
            }

        }
    }

    private void handlePacket(ProtocolData.PacketData obj) {
        PacketHandler.handle(this, obj);
    }

    private void handleTabMessage(int what) {
        if (MSG_SHELF_TAB == what) {
            selectTab(R.id.changdu_tab_book_shelf);
        } else if (MSG_DRAWER_TOGGLE == what) {
            if (isDrawerOpened()) {
                toggleDrawer(false);
            }
        } else if (MSG_LAST_READ_GUIDE == what) {
            // The shelf guide is shown with a 100 ms delay, and only while the last-read tab is
            // enabled.
            if (prefs.getBoolean(SHOW_LAST_READ_KEY, false)) {
                GuideManager.show(this, GuideManager.GuideType.shelf, guideListener, 100);
            }
        } else if (MSG_EXIT == what) {
            clearCacheAndExit();
        } else if (MSG_REFRESH_TABS == what) {
            refreshMessageBadge();
            refreshBookshelfSign();
        }
    }

    /**
     * Shows the NECESSARY-level tips when needed; back or cancel finishes the home activity,
     * confirm continues with onTipsConfirmed, and when no tips are needed it continues at once.
     */
    private synchronized void showNecessaryTips() {
        TipsBuilder builder = new TipsBuilder(this);
        builder.setLevel(TipsLevel.NECESSARY);
        Tips tips = builder.build();

        if (tips.needShow()) {
            tips.show(new TipsCallback() {
                @Override
                public void onKey(int keyCode, KeyEvent event) {//返回键
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        finish();
                    }
                }

                @Override
                public void onCancel() {//不同意条款
                    finish();
                }

                @Override
                public void onConfirm() {
                    onTipsConfirmed();
                }
            });
        } else {
            onTipsConfirmed();
        }
    }

    /**
     * Runs for every fallbackHandler message: it stores arg1, refreshes the float window,
     * re-attaches this activity to the push manager and marks startup timing as done.
     */
    private void handleSdkMessage(Message msg) {
        messageArg = msg.arg1;
        if (null != floatWindow) {
            floatWindow.refresh();
        }

        PushMessageManager.getInstance(ApplicationInit.appContext).setActivity(this);

        if (startTime > 0L) {
            startTime = -1L;
        }
    }

    private void handleStartupMessage(Message msg) {
        // The gender flag defaults to true when the intent has extras and false when it has none;
        // a saved gender of 0 or more is then submitted to the server.
        boolean isJumpToChooseGender = getIntent().getExtras() != null
                ? getIntent().getExtras().getBoolean("is_gender_first_tag", true) : false;
        final int gender = StorageManager2.getInstance().getInt("first_select_gender", -1);
        if (isJumpToChooseGender && gender >= 0) {
            try {
                new GenderSubmitTask(this, getIntent(), null, null, gender, null, null, null, null, false)
                        .executeOnExecutor(ThreadPools.EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean isSdcardAvailable = SdcardUtil.isAvailable();
                // SD card folders are created off the main thread; a failure is only logged.
                if (!SdcardUtil.createDirs(Changdu.this, isSdcardAvailable)) {
                    LogUtil.debug("create file error");
                }
                return isSdcardAvailable;
            }

            @Override
            protected void onPostExecute(Boolean isSdcardAvailable) {
                if (!ResourceUtil.getBoolean(R.bool.need_load_online_book)) {
                    return;
                }
                SharedPreferences configInfo = ApplicationInit.appContext
                        .getSharedPreferences("new_online_book_statu", Context.MODE_PRIVATE);
                int has_load_online_books_status = configInfo.getInt("has_load_online_books_status", 0);//0: false, 1 :true,-1 :error

                // Online books load when the need_load_online_book resource is set and either the
                // card is available with status 0 or an earlier run stored -1; otherwise a
                // merged-books flag only refreshes a current shelf.
                if ((isSdcardAvailable && has_load_online_books_status == 0) || has_load_online_books_status == -1) {
                    loadOnlineBooks(gender);
                } else if (configInfo.getBoolean("has_merge_books_status", false)
                        && getCurrentActivity() instanceof BookShelfActivity) {
                    ((BookShelfActivity) getCurrentActivity()).refreshShelf(true);
                }
            }
        }.executeOnExecutor(ThreadPools.EXECUTOR, new Void[0]);
    }

    /**
     * Sign-in analytics are always sent, but the sign-in screen, or the POINT_CENTER_ACTION action
     * when one is stored, opens only with network available.
     */
    private void onSignInClicked() {
        AnalyticsSdk.getInstance().onEvent(this, "check_in", null);
        StatAgent.onEvent(this, "50001", "\u672c\u5730\u7b7e\u52301\uff08\u4e2a\u4eba\u4e2d\u5fc3\uff09");
        Analytics2.logClick("Click", "", "20010400");
        if (DownloadManager.isNetworkAvailable()) {
            HomeHelper.cancelSignNotice();
            String pointCenterAction = StorageManager2.getInstance().getString("POINT_CENTER_ACTION", "");
            if (!StringUtil.isEmpty(pointCenterAction)) {
                ActionRouter.getInstance().open(this, pointCenterAction);
            } else {
                NewSignActivity.start(this, 0);
            }
        }
    }

    /**
     * The 0 or -1 result is not used: a current shelf child is refreshed either way.
     */
    private void loadOnlineBooks(final int gender) {
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                if (SdcardUtil.loadOnlineBooks(gender))
                    return 0;
                return -1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (getCurrentActivity() instanceof BookShelfActivity) {
                    ((BookShelfActivity) getCurrentActivity()).refreshShelf(true);
                }
            }

        }.executeOnExecutor(ThreadPools.EXECUTOR, new Void[0]);
    }

    /**
     * Handles a tap on the already-selected tab: the shelf scrolls to top or is restarted, the
     * store consumes a pending url or returns to its root, and the finder refreshes or is
     * restarted.
     */
    private void switchTab(@IdRes int tabId) {
        switch (tabId) {
            case R.id.changdu_tab_book_shelf: {
                Activity currentActivity = getCurrentActivity();
                if (null != currentActivity && currentActivity instanceof BookShelfActivity) {
                    ((BookShelfActivity) currentActivity).scrollToTop();
                    break;
                }
                startGroupActivity(BookShelfActivity.class, null,
                        Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }
            case R.id.changdu_tab_book_store: {
                AppUtil.hideSoftInput(this);
                Activity currentActivity = getCurrentActivity();
                // With isFromBookStore set, BOOK_SHOP_TARGET leaves a search page, replaces a
                // style page with the store, or refreshes the store itself; any other pending url
                // opens in a new style page.
                if (isFromBookStore) {
                    isFromBookStore = false;
                    if (!TextUtils.isEmpty(pendingUrl) && pendingUrl.equals(BOOK_SHOP_TARGET)) {
                        if (currentActivity instanceof SearchActivity) {
                            AbstractActivityGroup.ActivityGroupManager.goBack(currentActivity);
                            currentActivity = getCurrentActivity();
                        }

                        if (currentActivity instanceof StyleActivity) {
                            startGroupActivity(BookStoreActivity.class, null,
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            AbstractActivityGroup.ActivityGroupManager.finishActivity(currentActivity);
                        } else if (currentActivity instanceof BookStoreActivity) {
                            ((BookStoreActivity) currentActivity).refreshPageLayouts();
                        }
                    } else {
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("code_visit_url", pendingUrl);
                        bundle2.putBoolean("from_book_shop", true);
                        startGroupActivity(StyleActivity.class, bundle2, Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    }
                    return;
                }
                // Returning to the root only happens when the group has a back stack; otherwise a
                // current store page is refreshed.
                if (canGoBack()) {
                    backToRoot();
                    break;
                }
                if (currentActivity instanceof BookStoreActivity) {
                    ((BookStoreActivity) currentActivity).refreshPageLayouts();
                }
                break;
            }
            case R.id.changdu_tab_finder: {
                Activity currentActivity = getCurrentActivity();
                if (null != currentActivity && currentActivity instanceof FindActivity) {
                    ((FindActivity) currentActivity).refresh();
                    break;
                }
                startGroupActivity(FindActivity.class, null,
                        Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Schedules the first delayed login check and then starts the core tasks while
     * canStartCoreTasks is set.
     */
    private synchronized void onTipsConfirmed() {
        retryDelayedInit();
        ActivityStack.getInstance().find(new ActivityStack.ActivityFilter() {

            @Override
            public boolean accept(BaseActivity activity) {
                return activity != null && (activity instanceof BookShelfActivity);
            }
        });
        if (canStartCoreTasks) {
            startCoreTasks();
        }
    }

    /**
     * Passes isClicked false, so no click analytics are logged for the switch.
     */
    private void switchTabWithStats(@IdRes int tabId) {
        switchToTab(tabId, false);
    }

    /**
     * Clears the guide flags, marks ActivityStack as exiting, pops and finishes each stacked
     * activity, then releases the parser, stack, databases, private notification and drawable
     * holder, and prunes the mp3 cache.
     */
    private void clearCacheAndExit() {
        ActivityUtil.setShowStore(false);
        ActivityUtil.setShowShelf(false);
        ActivityUtil.setShowFinder(false);
        int count = ActivityStack.getInstance().size();
        ActivityStack.getInstance().exiting = true;
        for (int i = 0; i < count; i++) {
            BaseActivity activity = ActivityStack.getInstance().pop();
            if (activity != null) {
                activity.finish();
            }
        }
        NdbParser.release();
        ActivityStack.getInstance().clear();
        DatabaseManager.closeAll();
        NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notifManager.cancel(PushMessageManager.NOTIFY_ID_PRIVATE);
        DrawablePulloverHolder.release();
        cleanDownloadCache();

        System.gc();
    }

    private void switchToTab(@IdRes int tabId, boolean isClicked) {
        hideFloatViewIfShown();
        // setDrawerLocked(true) unlocks the drawer, so the drawer can be opened only on the shelf
        // tab.
        setDrawerLocked(tabId == R.id.changdu_tab_book_shelf);
        String emptyAccount = "";

        switch (tabId) {
            case R.id.changdu_tab_book_shelf:
                try {
                    startGroupActivity(BookShelfActivity.class, null,
                            Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isClicked) {
                    Analytics.trackPosition(20000000L);
                    Analytics2.logClick("Click", "", "20000000");
                }
                adjustInputMode();
                break;
            case R.id.changdu_tab_book_store:
                if (isClicked) {
                    Analytics2.logClick("Click", "", "30000000");
                    Analytics.trackPosition(30000000L);
                }
                openPendingTab();
                break;
            case R.id.changdu_tab_finder: {
                try {
                    tabAdapter.setRedPoint(R.id.changdu_tab_finder, false);
                    prefs.edit().putBoolean("find_tab_red", false).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                StatAgent.onEvent(this, "70001", "Changdu_\u6807\u7b7e_\u53d1\u73b0");
                if (isClicked) {
                    Analytics2.logClick("Click", "", "40000000");
                }

                startGroupActivity(FindActivity.class, null,
                        Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }
            // Last-read opens the recent book from the current child when it is a BaseActivity,
            // else from this group; three seconds later fallbackHandler gets a message with arg1
            // 1.
            case R.id.changdu_tab_last_read: {
                StatAgent.onEvent(this, "10013", "\u4e66\u67b6_\u6309\u94ae_\u4e0a\u6b21");
                ClickStatistics.onClick(this, "SJ-SC-001", "\u4e66\u67b6-\u4e0a\u6b21");
                Analytics2.logClick("Click", "", "50000000");
                Activity currentActivity = getCurrentActivity();
                if (currentActivity instanceof BaseActivity) {
                    new RecentHistoryOpener(currentActivity, null).open();
                } else {
                    new RecentHistoryOpener(this, null).open();
                }
                if (fallbackHandler != null) {
                    fallbackHandler.sendMessageDelayed(
                            fallbackHandler.obtainMessage(0, 1, 1), 3000L);
                }
                adjustInputMode();
                break;
            }
            case R.id.changdu_tab_newer:
                if (isClicked) {
                    Analytics2.logClick("Click", "", "11000000");
                }
                NewerWelfareActivity.start(this, 0);
                break;
            case R.id.changdu_tab_personal: {
                if (isClicked) {
                    Analytics.trackPosition(40000000L);
                    new Analytics2.EventBuilder("Click").setPosition("12000000").send();
                }
                startGroupActivity(Personal2Activity.class, null,
                        Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }
            // The welfare page opens from the stored url or the welfareCenter_url string, with the
            // session account; if the current browser was opened for another non-empty account,
            // its extra is replaced and the page is reloaded.
            case R.id.changdu_tab_welfare: {
                UserSession session = SessionManager.getSession();
                Bundle bundle = new Bundle();
                String welfareUrl = StorageManager2.getInstance().getString("URL_WELFARE_CENTER", "");
                bundle.putString("code_visit_url", TextUtils.isEmpty(welfareUrl)
                        ? getString(R.string.welfareCenter_url) : welfareUrl);
                bundle.putBoolean("code_web_embed", true);
                bundle.putBoolean("slide_to_exit", false);
                bundle.putString("user_account", session != null ? session.getAccount() : emptyAccount);
                bundle.putBoolean("layout_to_refresh_enable", false);
                startGroupActivity(ShowInfoBrowserActivity.class, bundle,
                        Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if (getCurrentActivity() instanceof BaseBrowserActivity) {
                    BaseBrowserActivity act = (BaseBrowserActivity) getCurrentActivity();
                    Intent intent = act.getIntent();
                    String account = intent.getStringExtra("user_account");
                    if (!StringUtil.isEmpty(account) && session != null && !account.equals(session.getAccount())) {
                        intent.putExtra("user_account", session.getAccount());
                        act.reloadData();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Only calls floatWindow.update(); handleActivityBanner calls it when a banner is configured.
     */
    private void hideFloatView() {
        if (floatWindow != null) {
            floatWindow.update();
        }
    }

    private int getSavedGender() {
        // Falls back to 3 when no gender is saved, unlike pullUserInfo, which uses -1 for that
        // case.
        return StorageManager2.getInstance().getInt("first_select_gender", 3);
    }

    private void openProfileEditor() {
        // Needs both the server session and a filled header; otherwise the login screen opens with
        // LOGIN_REQUEST_1100.
        if (SessionManager.isLoggedIn() && loggedIn) {
            StatAgent.onEvent(this, "60008", "\u4fa7\u8fb9\u680f_\u83dc\u5355_\u5934\u50cf(\u4e2a\u4eba\u4e3b\u9875)");
            Intent intent = new Intent(this, UserEditActivity.class);
            UserSession session = SessionManager.getSession();
            intent.putExtra("name", session.getNickName());
            intent.putExtra("gender", getSavedGender());
            intent.putExtra("account", session.getAccount());
            intent.putExtra("money", session.getMoney());
            intent.putExtra("giftMoney", session.getGiftMoney());
            intent.putExtra("vipscore", session.getVipScore());
            intent.putExtra("viplv", session.getVipLevel());
            intent.putExtra("infoUrl", session.getInfoUrl());
            intent.putExtra("eMail", session.getEmail());
            intent.putExtra("EMAIL_BIND_STATE", session.isEmailBound());
            intent.putExtra("facebook", session.getFacebook());
            intent.putExtra("isAutoAccount ", session.isAutoAccount());
            intent.putExtra("explv", session.getExpLevel());
            intent.putExtra("userImg", stripUrlParams(session.getHeadUrl()));
            intent.putExtra("phone", session.getPhone());
            intent.putExtra("expImg", session.getExpImg());
            intent.putExtra("birthday", session.getBirthday());
            intent.putExtra("province", session.getProvince());
            intent.putExtra("city", session.getCity());
            intent.putExtra("country", session.getCountry());
            intent.putExtra("introduce", session.getIntroduce());
            // The editor's result returns through SETTINGS_REQUEST_CODE, where onActivityResult
            // reads the name and userImg extras.
            startActivityForResult(intent, SETTINGS_REQUEST_CODE);
        } else {
            startActivityForResult(new Intent(this, UserLoginActivity.class), LOGIN_REQUEST_1100);
        }
    }

    private void updateUnreadComment(ProtocolData.GetUserInfoResponse entity) {
        if (null == entity)
            return;

        if (null != headGridLayout) {
            // Unread comments light grid item 4 and set hasUnreadComment, which
            // refreshBookshelfSign later reads.
            if (entity.unReadComment > 0) {
                hasUnreadComment = true;
                headGridLayout.setRedPoint(true, 4);
            } else {
                hasUnreadComment = false;
                headGridLayout.setRedPoint(false, 4);
            }
        }
    }

    /**
     * Static entry for other screens; it acts only after initViews has set tabRecycler, pulling
     * fresh info when logged in and rebuilding the header from the local session otherwise.
     */
    public static void refreshUserInfoIfVisible() {
        Changdu instance = sInstance;
        if (null != instance && null != instance.tabRecycler) {
            if (SessionManager.isLoggedIn())
                sInstance.pullUserInfo();
            else
                sInstance.refreshUserInfo(null);
        }
    }

    private void showSplashAction() {
        // The stored splash action is cleared before opening, so it runs once; posting defers it
        // until after the current main-thread work, such as onCreate, finishes.
        final String action = StorageManager2.getInstance().getString(SimpleSplashFragment.SPLASH_KEY_TAG, "");
        if (!TextUtils.isEmpty(action)) {
            StorageManager2.getInstance().putString(SimpleSplashFragment.SPLASH_KEY_TAG, "");
            ApplicationInit.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ActionRouter.getInstance().open(Changdu.this, action);
                }
            });
        }
    }

    /**
     * Stores the token when it differs from the saved one, then on the main thread sends it with
     * protocol 41003 as both ClientId and MacToken, with tokentype 2, 1 or 0 depending on the
     * active message SDK; the click check drops repeats within 1000 ms.
     */
    protected synchronized static void uploadPushToken(final String token) {
        if (!TextUtils.isEmpty(token) && !token.equalsIgnoreCase(AppUtil.getPushToken())) {
            AppUtil.setPushToken(token);
        }

        ApplicationInit.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                NetWriter netWriter = new NetWriter();
                netWriter.append("ClientId", token);
                netWriter.append("MacToken", token);
                netWriter.append("tokentype", MessageAgentHolder.getMessageAgent().getSdk() == MessageSdk.HMS ? 2
                        : MessageAgentHolder.getMessageAgent().getSdk() == MessageSdk.FIREBASE ? 1 : 0);

                String url = netWriter.url(41003);
                if (!AppUtil.isClickAllowed(url.hashCode(), 1000))
                    return;
                new DataRequestManager().pullNdData(RefreshType.ACT,
                        41003, url, ProtocolData.BaseResponse.class, null, null, new DataListener<ProtocolData.BaseResponse>() {

                            @Override
                            public void onPulled(int protocol, ProtocolData.BaseResponse result, LoadOptions options) {
                                // A successful result marks the token uploaded; a failed result or
                                // a request error records it as not uploaded along with the token.
                                if (result != null) {
                                    if (result.resultState == BaseNdData.RESULT_SUCCSSED) {
                                        AppUtil.setPushTokenUploaded(true, null);
                                    } else {
                                        AppUtil.setPushTokenUploaded(false, token);
                                    }
                                }
                            }

                            @Override
                            public void onError(int protocol, int errmsg, LoadOptions options) {
                                AppUtil.setPushTokenUploaded(false, token);
                            }
                        }, true);
            }
        });
    }

    /**
     * Acts only when the reply is for the session's user. When the server count exceeds the
     * session's and is above 1, the reply keeps the session count and the shelf records the tip
     * for the new count; for example session 1 and server 3 store 3. Otherwise the shelf just
     * takes the server count.
     */
    private void checkLogonDevices(ProtocolData.GetUserInfoResponse entity) {
        UserSession session = SessionManager.getSession();
        if (session == null || entity == null) {
            return;
        }
        if (session.getUserId().longValue() != entity.userId) {
            return;
        }
        int localDeviceNum = entity.LogonDeviceNum;
        int sessionDeviceNum = session.logonDeviceNum;
        if (localDeviceNum > sessionDeviceNum && localDeviceNum > 1) {
            entity.LogonDeviceNum = sessionDeviceNum;
            BookShelfActivity activity = BookShelfActivity.current;
            if (null != activity) {
                activity.saveVipDeviceTipShown(localDeviceNum);
            }
        } else {
            BookShelfActivity activity = BookShelfActivity.current;
            if (null != activity) {
                activity.updateDeviceNum(localDeviceNum);
            }
        }
    }

    /**
     * The shelf's completion dot shows only when logged in and point is above 0; nothing happens
     * when no shelf activity is in ActivityStack.
     */
    private void updateBookshelfBadge(int point) {
        boolean needSign = SessionManager.isLoggedIn() && point > 0;

        BaseActivity activity = ActivityStack.getInstance().find(new ActivityStack.ActivityFilter() {

            @Override
            public boolean accept(BaseActivity activity) {
                return activity != null && (activity instanceof BookShelfActivity);
            }
        });
        if (activity != null && (activity instanceof BookShelfActivity)) {
            ((BookShelfActivity) activity).setCompletePointVisible(needSign);
        }
    }

    /**
     * A VIEW intent with a positive bookid queues a download of that book (protocol 8004) unless
     * its .ndl file already exists; a missing or non-numeric id parses as 0 and is skipped.
     */
    private boolean handleDeepLink() {
        Intent intent = getIntent();
        try {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri data = intent.getData();
                if (null != data) {
                    String bookIdStr = data.getQueryParameter("bookid");
                    long bookId;
                    try {
                        bookId = Long.parseLong(bookIdStr);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        bookId = 0L;
                    }

                    if (bookId > 0L && requestClient != null) {
                        NetWriter netWriter = new NetWriter();
                        netWriter.append("BookId", bookIdStr);
                        String url = netWriter.url(8004);
                        requestClient.pullNdData(RefreshType.ACT, 8004, url,
                                ProtocolData.Response_8004_Book.class, null, null,
                                new DataListener<ProtocolData.Response_8004_Book>() {

                                    @Override
                                    public void onPulled(int protocol, ProtocolData.Response_8004_Book response, LoadOptions options) {
                                        if (response.resultState == BaseNdData.RESULT_SUCCSSED) {
                                            String downloadDir = StorageUtils.ensureStorageDir();
                                            if (!TextUtils.isEmpty(downloadDir)) {
                                                // When the prepared directory equals the storage
                                                // root the root is used, otherwise the data root.
                                                if (downloadDir.equals(StorageUtils.getStorageRoot())) {
                                                    downloadDir = StorageUtils.getStorageRoot();
                                                } else {
                                                    downloadDir = StorageUtils.getDataRoot();
                                                }
                                            }
                                            if (!TextUtils.isEmpty(downloadDir)
                                                    && !new File(downloadDir, response.bookName + ".ndl").exists()) {
                                                BookSaver.addDownload(false, response.bookName,
                                                        String.valueOf(response.bookId), 5, response.readOnlineHref, false);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(int protocol, int errorCode, LoadOptions options) {
                                    }
                                }, true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // hasOpened is recorded when the intent's flags are exactly FLAG_ACTIVITY_NEW_TASK.
        SharedPreferences preferences = getSharedPreferences("APPINFO", MODE_PRIVATE);

        if (intent != null && intent.getFlags() == Intent.FLAG_ACTIVITY_NEW_TASK) {
            preferences.edit().putBoolean("hasOpened", true).apply();
        }

        // Once hasOpened is set, an intent whose flags equal one of these three exact values
        // finishes the activity and returns true, which makes onCreate stop.
        if (preferences.getBoolean("hasOpened", false) && intent != null
                && (intent.getFlags() == 274726912 || intent.getFlags() == 274857984 || intent.getFlags() == 272760832)) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * In phone mode the button shows while no phone is set and hides once one is; in email mode it
     * hides only when a non-empty email is bound, and shows otherwise.
     */
    private void updatePhoneBinding(String phone, String email, boolean emailBinding) {
        if (phoneBindButton != null) {
            boolean needBindPhone = getResources().getBoolean(R.bool.show_slide_bind_phone);

            if (TextUtils.isEmpty(phone) && needBindPhone) {
                phoneBindButton.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(email) && emailBinding || needBindPhone) {
                phoneBindButton.setVisibility(View.GONE);
            } else {
                phoneBindButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initSharedPrefs() {
        prefs = getSharedPreferences("CIRCLE", MODE_PRIVATE);
        // The same file holds the tab flags that refreshTabs and saveUserConfig use.
        circleEnabled = prefs.getBoolean("CIRCLE", true);
    }

    /**
     * Counts unread messages on the executor, 0 when the helper is missing, and applies the
     * personal badge only if the activity is still reachable through the weak reference.
     */
    private void refreshMessageBadge() {
        //异步弱引用处理。避免异步中导致的泄露
        final WeakReference<Changdu> ref = new WeakReference<>(this);
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                MessageMetaDBHelper dbHelper = DatabaseManager.getMessageHelper();
                if (dbHelper != null) {
                    return dbHelper.countNoRead();
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Integer notice_count) {
                if (notice_count == null) {
                    return;
                }
                if (ref != null) {
                    Changdu act = ref.get();
                    if (act != null) {
                        boolean signExist = SessionManager.getSession() == null ? false
                                : SessionManager.getSession().signedToday;
                        act.updatePersonalTabBadge(notice_count, signExist);
                    }
                }
            }
        }.executeOnExecutor(ThreadPools.EXECUTOR, new Void[0]);
    }

    public void initGestureDetector() {
        // A fling counts when the drag moved right more than vertically, or failing that when
        // rightward speed exceeds vertical speed; for example dx 120 and dy 30 counts, and so does
        // dx -100 with velocityX 800 and velocityY 100.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean ret = false;
                if (e2 != null && e1 != null) {
                    float valueX = e2.getX() - e1.getX();
                    float valueY = e2.getY() - e1.getY();
                    if (valueX > 0 && valueX > Math.abs(valueY)) {
                        ret = true;
                    } else if (velocityX > 0 && velocityX > Math.abs(velocityY)) {
                        ret = true;
                    }

                }
                return ret;
            }
        });
    }

    @Override
    public int getCurrentTabId() {
        return currentTabId;
    }

    /**
     * Builds one TabItem per id in changdu_tabs_ids, in array order; the newer tab gets an empty
     * label and unknown ids get null label and icon.
     */
    public void initTabs() {
        List<ChangduTabAdapter.TabItem> tabs = new ArrayList<>();
        int[] ids = ResourceUtil.getIntArray(R.array.changdu_tabs_ids);
        int idLen = ids.length;
        for (int tabId = 0; tabId < idLen; tabId++) {
            int id = ids[tabId];
            String tabLabel = null;
            String iconName;

            switch (id) {
                case R.id.changdu_tab_book_shelf:
                    tabLabel = getString(R.string.label_bookcase);
                    iconName = "tab_shelf_selector";
                    break;
                case R.id.changdu_tab_book_store:
                    tabLabel = getString(R.string.pad_text_shop);
                    iconName = "tab_shop_selector";
                    break;
                case R.id.changdu_tab_finder:
                    tabLabel = getString(R.string.label_finder);
                    iconName = "tab_find_selector";
                    break;
                case R.id.changdu_tab_last_read:
                    tabLabel = getString(R.string.label_last);
                    iconName = "tab_last_selector";
                    break;
                case R.id.changdu_tab_newer:
                    tabLabel = "";
                    iconName = "tab_newer_selector";
                    break;
                case R.id.changdu_tab_personal:
                    tabLabel = getString(R.string.personal_label);
                    iconName = "tab_personal_selector";
                    break;
                case R.id.changdu_tab_welfare:
                    tabLabel = getString(R.string.welfare_center);
                    iconName = "tab_welfare_selector";
                    break;
                default:
                    iconName = null;
                    break;
            }

            ChangduTabAdapter.TabItem tabItem = new ChangduTabAdapter.TabItem();
            tabItem.id = ids[tabId];
            tabItem.label = tabLabel;
            tabItem.iconName = iconName;
            tabs.add(tabItem);
        }
        tabItems = tabs;
    }

    /**
     * 更新话题、版块、游戏H5位置
     *
     * @param entity
     */
    protected void updateTopicMenu(ProtocolData.TopicQuickResponse entity) {
        // Topics replace the default entries when the list is non-empty; an empty or null list
        // shows the defaults; a null reply or a missing container changes nothing.
        if (null != entity && null != menuContainer) {
            if (null != entity.topics && entity.topics.size() != 0) {
                if (null != headMenuLayout) {
                    headMenuLayout.setTopics(entity.topics);
                }
            } else {
                if (null != headMenuLayout) {
                    headMenuLayout.showDefault();
                }
            }
            if (null != headMenuLayout) {
                headMenuLayout.setMenuLVDividerHeight();
            }
            menuContainer.invalidate();
        }
    }

    protected boolean isShelfClassName(String classNameStr) {
        // Returns true for an empty name or any class other than BookShelfActivity, false only for
        // the shelf's class name.
        return TextUtils.isEmpty(classNameStr) || !(BookShelfActivity.class.getName().equals(classNameStr));
    }

    @Override
    protected boolean isResident(AbstractActivityGroup.ActivityEntry element) {
        // isAssignableFrom is true when the entry's class is BookStoreActivity or one of its
        // supertypes, so such entries stay resident.
        if (element.activityClass.isAssignableFrom(BookStoreActivity.class))
            return true;

        return super.isResident(element);
    }

    public boolean isDrawerOpened() {
        boolean result = false;
        try {
            if (drawerLayout != null && drawerLayout.isDrawerOpen(menuView)) {
                result = true;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onGroupActivityChanged(boolean isStartActivity, int groupName) {
        super.onGroupActivityChanged(isStartActivity, groupName);

        // While checkGuideState has switching disabled, tab highlighting is left alone.
        if (!tabSwitchEnabled) {
            return;
        }

        // A started child selects its tab, which also runs switchToTab; after going back only the
        // highlight is moved to match the new current child.
        if (isStartActivity) {
            selectTab(groupName);
        } else {
            Activity currentActivity = getCurrentActivity();
            if (null != currentActivity && null != tabRecycler) {
                if (currentActivity instanceof BookShelfActivity) {
                    tabAdapter.select(R.id.changdu_tab_book_shelf);
                } else if (currentActivity instanceof BookStoreActivity || currentActivity instanceof SearchActivity) {
                    tabAdapter.select(R.id.changdu_tab_book_store);
                } else if (currentActivity instanceof FindActivity) {
                    tabAdapter.select(R.id.changdu_tab_finder);
                } else if (currentActivity instanceof StyleActivity) {
                    tabAdapter.select(R.id.changdu_tab_book_store);
                }
            }
        }

    }

    /**
     * Creates payHelper once, records launch cost and calls the onTabsReady hook on every call;
     * the tips and the buyVip pull run only on the first call.
     */
    public void initAfterLogin(boolean buyVip) {
        if (payHelper == null) {
            payHelper = new DefaultPayBusiness(this);
        }
        payHelper.fix();
        LaunchTimer.launchCost = System.currentTimeMillis() - LaunchTimer.startTime;

        onTabsReady(buyVip);

        if (isTipsShown) {
            return;
        }

        showNecessaryTips();

        isTipsShown = true;

        if (buyVip) {
            String url = new NetWriter().url(1014);

            if (requestClient == null) {
                requestClient = new DataRequestManager();
            }
            requestClient.pullNdData(RefreshType.ACT, 1014, url,
                    ProtocolData.Response_1014.class, null, null, new DataListener<ProtocolData.Response_1014>() {

                        @Override
                        public void onPulled(int protocol, ProtocolData.Response_1014 response, LoadOptions options) {
                            if (response != null && response.resultState == BaseNdData.RESULT_SUCCSSED) {
                                ArrayList<ProtocolData.BookPushInfo> bookPushInfoList = response.bookPushInfoList;

                                if (bookPushInfoList == null)
                                    return;

                                // Book files ending in ".ndl" in the storage directory are matched
                                // to push entries by book id, ignoring case; each match updates
                                // that book's push status and removes the entry.
                                File book_dir = new File(StorageUtils.ensureStorageDir());

                                ArrayList<String> ndb_list = new ArrayList<String>();
                                File[] f = book_dir.listFiles();
                                if (f != null && f.length > 0) {
                                    for (int i = 0; i < f.length; i++) {
                                        if (f[i].isFile()) {
                                            String path_i = f[i].getAbsolutePath();
                                            if (path_i.endsWith(".ndl")) {
                                                ndb_list.add(path_i);
                                            }
                                        }
                                    }
                                }

                                for (String ndb_i : ndb_list) {
                                    BookItem item = BookSaver.parse(ndb_i);
                                    ProtocolData.BookPushInfo needDelete = null;
                                    for (ProtocolData.BookPushInfo info : bookPushInfoList) {
                                        try {
                                            if (TextUtils.isEmpty(info.bookID))
                                                continue;

                                            if (info.bookID.equalsIgnoreCase(item.bookId)) {
                                                needDelete = info;
                                                break;
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                    if (needDelete != null) {
                                        PushManager.updatePushStatus(item, needDelete.status);
                                        bookPushInfoList.remove(needDelete);
                                    }
                                }

                                // Entries without a local file are resolved through the shelf
                                // database by book id and updated from the first shelf item's
                                // path; entries with no shelf item or an empty path are skipped.
                                for (ProtocolData.BookPushInfo info : bookPushInfoList) {
                                    ArrayList<BookshelfManager.BookShelfItem> items = DatabaseManager
                                            .getShelfHelper().queryByBookId(info.bookID);

                                    if (items == null || items.isEmpty()) {
                                        continue;
                                    }

                                    String bookPath = items.get(0).path;
                                    if (TextUtils.isEmpty(bookPath)) {
                                        continue;
                                    }

                                    PushManager.updatePushStatus(BookSaver.parse(bookPath), info.status);
                                }
                            }
                        }

                        @Override
                        public void onError(int protocol, int errorCode, LoadOptions options) {
                        }
                    }, true);

        }
    }

    /**
     * 打开/关闭侧边栏
     */
    public void toggleDrawer(boolean fromKey) {
        // The click check on the drawer allows one toggle per 350 ms; an open drawer is closed, a
        // closed one opened.
        if (null != drawerLayout && AppUtil.isClickAllowed(drawerLayout.hashCode(), 350) && !closeDrawerIfOpen()) {
            openDrawer();
        }
    }

    /**
     * 首次安装APP，显示引导
     */
    public synchronized void handleFirstInstall(long userId) {
        // The first-install flag is cleared before the guide shows, so a later call sees it false
        // and skips handleFirstInstall.
        StorageManager2.getInstance().putBoolean("is_first_in", false);
        LogUtil.debug("first install ========================");
        new FirstInstallGuide().show(this);
    }

    public void requestSidebarRefresh() {
        if (null != tabHandler) {
            tabHandler.sendEmptyMessage(MSG_LAST_READ_GUIDE);
        }
    }

    /**
     * 锁定/解锁侧边栏
     *
     * @param locked
     */
    public void setDrawerLocked(boolean locked) {
        if (drawerLayout != null) {
            // true unlocks the drawer and false locks it closed; callers pass whether the shelf is
            // current.
            drawerLayout.setDrawerLockMode(locked ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Does nothing before initViews has created the avatar view.
     */
    public void updateAvatar(String url, boolean isVipOpen, String photoFramePath) {
        if (null == avatarView)
            return;

        //头像去掉版本号
        url = stripUrlParams(url);

        avatarView.setHeadUrl(url);
        avatarView.setVip(isVipOpen, photoFramePath);
    }

    public void cancelPendingCleanup() {
        if (null != pendingCleanup) {
            ApplicationInit.mainHandler.removeCallbacks(pendingCleanup);
            pendingCleanup = null;
        }
    }

    public void openBookStoreNow() {
        // pendingStoreSwitch is set after selectTab has run, so it applies to the next store
        // selection that finds a back stack, not this one.
        selectTab(R.id.changdu_tab_book_store);
        pendingStoreSwitch = true;
    }

    @Override
    public void onItemClick(int itemId) {
        // Item 9999 only refreshes message and shelf badges through tabHandler.
        if (itemId == 9999) {
            if (null != tabHandler) {
                tabHandler.sendEmptyMessage(MSG_REFRESH_TABS);
            }
            return;
        }
        switch (itemId) {
            case 0:
                // The circle entry needs both a session and a filled header; opening it clears and
                // saves the circle flag.
                if (SessionManager.isLoggedIn() && loggedIn) {
                    StatAgent.onEvent(this, "60007", "\u4fa7\u8fb9\u680f_\u83dc\u5355_\u9605\u8bfb\u5708");
                    Intent intent = new Intent(this, ShowInfoBrowserActivity.class);
                    intent.putExtra("code_visit_url", AppConfig.url);
                    startActivity(intent);
                    if (headGridLayout != null) {
                        circleEnabled = false;
                        prefs.edit().putBoolean("CIRCLE", circleEnabled).apply();
                    }
                    break;
                }
                startActivityForResult(new Intent(this, UserLoginActivity.class), LOGIN_REQUEST_1100);
                break;
            case 1:
                setTrackPosition(20030800L);
                Analytics.trackPosition(20030800L);
                StatAgent.onEvent(this, "60002", "\u4fa7\u8fb9\u680f_\u83dc\u5355_\u4e66\u7b7e/\u5386\u53f2");
                ClickStatistics.onClick(this, "CBL-SD-004", "\u4fa7\u8fb9\u680f-\u4e66\u5355");
                Analytics2.logClick("Click", "", "20010800");
                startActivity(new Intent(this, FavoritesActivity.class));
                break;
            case 2:
                if (SessionManager.isLoggedIn()) {
                    StatAgent.onEvent(this, "60004", "\u4fa7\u8fb9\u680f_\u83dc\u5355_\u4f1a\u5458");
                    NdActionDispatcher.from(this).openUrl(SessionManager.getSession().getVipUrl(), true);
                    break;
                }
                startActivityForResult(new Intent(this, UserLoginActivity.class), LOGIN_REQUEST_1100);
                break;
            case 3: {
                Analytics.trackPosition(20031100L);
                Analytics2.logClick("Click", "", "20010600");
                if (!SessionManager.isLoggedIn()) {
                    startActivityForResult(new Intent(this, UserLoginActivity.class), LOGIN_REQUEST_1100);
                    break;
                }
                StatAgent.onEvent(this, "10029", "\u4fa7\u8fb9\u680f_\u79c1\u4fe1\u7ea2\u70b9");
                ClickStatistics.onClick(this, "CBL-SX-003", "\u4fa7\u8fb9\u680f-\u79c1\u4fe1");
                Intent intent = new Intent(this, MetaDetailActivity.class);
                UserSession session = SessionManager.getSession();
                MetaDetailHelper.Entry entry = new MetaDetailHelper.Entry();
                entry.templet = MetaDetailHelper.Entry.Templet.auto;
                entry.code = "Message";
                entry.title = ResourceUtil.getString(R.string.userCenter_message);
                entry.iconResURL = stripUrlParams(session.getHeadUrl());
                intent.putExtra("meta_data", entry);
                intent.putExtra("newfans", hasNewFans);
                intent.putExtra("isFriendModule", true);
                // Results for request 1000 come back to onActivityResult, which may refresh the
                // shelf badge.
                startActivityForResult(intent, 1000);
                break;
            }
            case 4: {
                Analytics.trackPosition(20030700L);
                StatAgent.onEvent(this, "60005", "\u4fa7\u8fb9\u680f_\u83dc\u5355_\u8bc4\u8bba");
                ClickStatistics.onClick(this, "CBL-PL-005", "\u4fa7\u8fb9\u680f-\u8bc4\u8bba");
                Analytics2.logClick("Click", "", "20010700");
                Intent intent = new Intent(this, MyCommentActivity.class);
                intent.putExtra("track_position", 20030700L);
                startActivity(intent);
                // Opening comments clears grid item 4's red point when logged in, but leaves
                // hasUnreadComment as it was.
                if (SessionManager.isLoggedIn()) {
                    if (headGridLayout != null) {
                        headGridLayout.setRedPoint(false, 4);
                    }
                }
                break;
            }
            case 5:
                Analytics.trackPosition(20030300L);
                StatAgent.onEvent(this, "60006", "\u4fa7\u8fb9\u680f_\u83dc\u5355_\u8bbe\u7f6e");
                ClickStatistics.onClick(this, "CBL-SZ-000", "\u4fa7\u8fb9\u680f-\u8bbe\u7f6e");
                Analytics2.logClick("Click", "", "20010900");
                startActivity(new Intent(this, SettingAll.class));
                break;
            case 6:
                Analytics.trackPosition(20030900L);
                try {
                    SimpleBrowserActivity.start(this, getResources().getString(R.string.url_help));
                } catch (Throwable e) {
                    LogUtil.debug(e);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 选择特定标签页显示
     *
     * @param tabId
     */
    public void selectTab(@IdRes int tabId) {
        selectTabWithFlag(tabId, false);
    }

    public void selectTabWithFlag(@IdRes int tabId, boolean isClicked) {
        // The newer and last-read tabs open screens without becoming the current tab, so the
        // highlight and currentTabId stay on the previous tab.
        if (tabId != R.id.changdu_tab_newer && tabId != R.id.changdu_tab_last_read) {
            tabAdapter.select(tabId);
            currentTabId = tabId;
        }

        switchToTab(tabId, isClicked);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key handling order: exit mode, then an open drawer, then the menu key on the shelf, then
        // the current child, and finally the back-press exit logic.
        if (backExitMode && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return true;
        }

        Activity currentActivity = getCurrentActivity();
        // With the drawer open every back event is consumed; the drawer closes only on key-down
        // while the shelf is current.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && isDrawerOpened()) {
            if (currentActivity != null && currentActivity instanceof BookShelfActivity
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                toggleDrawer(true);
            }

            return true;
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && currentActivity != null && currentActivity instanceof BookShelfActivity) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                toggleDrawer(true);
            }
            return true;
        }

        if (currentActivity != null) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // The current child gets back key-down first; only when it returns false does the
                // double-press exit logic run.
                if (!currentActivity.onKeyDown(event.getKeyCode(), event) && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    handleBackPress();
                }
                return true;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // A rightward fling on the shelf opens the drawer unless the shelf is in edit mode or
            // dragging.
            if (gestureDetector != null && gestureDetector.onTouchEvent(ev) && getCurrentActivity() instanceof BookShelfActivity) {
                BookShelfActivity shelfActivity = (BookShelfActivity) getCurrentActivity();
                if (shelfActivity != null && !shelfActivity.isEditMode()) {
                    if (!shelfActivity.isDragging()) {
                        drawerLayout.openDrawer(menuView);
                        return true;
                    }
                    if (!shelfActivity.isDragging()) {
                        drawerLayout.openDrawer(menuView);
                        return true;
                    }
                }
            }

            boolean eventHandled;
            try {
                // Exceptions from the fling-exit detector count as not handled, so the event still
                // reaches the children.
                eventHandled = flingHelper.onTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
                eventHandled = false;
            }
            if (eventHandled) {
                return true;
            }
            return super.dispatchTouchEvent(ev);
        } catch (Throwable e) {
            LogUtil.debug(e);
            return false;
        }
    }

    @Override
    public void finish() {
        super.finish();

        LogUtil.info("$$  finish activity: " + getClass().getSimpleName());
    }

    public ProtocolData.UserSignResponse getCurrentSignGift() {
        String mSignUrl = new NetWriter().url(4002);
        if (requestClient == null) {
            requestClient = new DataRequestManager();
        }

        // Reads the 4002 sign data through getNdData; null when nothing is available.
        ProtocolData.UserSignResponse response = requestClient.getNdData(
                RefreshType.ACT, 4002, mSignUrl, ProtocolData.UserSignResponse.class);
        if (response != null) {
            return response;
        }
        return null;
    }

    public synchronized void startCoreTasks() {
        AdaptConfig.getInstance().start();
    }

    /**
     * 根据服务器返回的url打开书城
     *
     * @param targetUrl
     * @param fromShop
     */
    public void openBookStoreUrl(String targetUrl, boolean fromShop) {
        // skipNextSidebarRefresh is set even for an empty url, while the drawer close and store
        // selection need a non-empty one.
        skipNextSidebarRefresh = true;
        pendingUrl = targetUrl;
        if (!TextUtils.isEmpty(targetUrl)) {
            if (isDrawerOpened()) {
                toggleDrawer(false);
            }
            if (null != tabRecycler) {
                this.isFromBookStore = fromShop;
                selectTab(R.id.changdu_tab_book_store);
            }
        }
    }

    @Override
    public void onUserInfoLoaded(ProtocolData.GetUserInfoResponse result) {
        saveUserConfig(result);
    }

    @Override
    protected boolean isSingleTop(Class<? extends Activity> clazz) {
        // StyleActivity and its supertypes are never single-top, so each style url opens its own
        // page.
        if (clazz.isAssignableFrom(StyleActivity.class)) {
            return false;
        }

        return super.isSingleTop(clazz);
    }

    public void hideFloatViewIfShown() {
        try {
            if ((floatWindow != null) && !floatWindow.isCollapsed()) {
                floatWindow.collapse();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onFloatViewResumed() {
        if (null != floatWindow) {
            floatWindow.resume();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        //充值完成
        if (requestCode == 4081 && resultCode == 4081) {
            UserSession session = SessionManager.getSession();
            if (session != null) {
                if (coinTextView != null) {
                    coinTextView.setText(String.valueOf(session.getMoney()));
                }

                if (giftCoinTextView != null) {
                    giftCoinTextView.setText(String.valueOf(session.getGiftMoney()));
                }
            }
            pullUserInfo();
        }
        if (requestCode == SETTINGS_REQUEST_CODE) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                String name = bundle.getString("name");
                // A non-empty returned name replaces the header name, and the returned userImg
                // becomes the avatar before user info is pulled again.
                if (null != nameView && !name.equals("")) {
                    nameView.setText(Smileyhelper.getInstance().buildSmileySpannable(name));
                }

                String photoKey = bundle.getString("userImg");
                avatarView.setHeadUrl(photoKey);
                ToastUtil.show(R.string.usergrade_edit_success);
                pullUserInfo();
            } else {
                UserSession session = SessionManager.getSession();
                if (session != null) {
                    if (coinTextView != null) {
                        coinTextView.setText(String.valueOf(session.getMoney()));
                    }

                    if (giftCoinTextView != null) {
                        giftCoinTextView.setText(String.valueOf(session.getGiftMoney()));
                    }
                }
                pullUserInfo();
            }
        } else if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String metaVal = data.getStringExtra("meta");
                // valueOf throws for a name that is not a Meta constant; only the message meta
                // with need_notify set starts the shelf count that updates the shelf badge.
                if (!TextUtils.isEmpty(metaVal) && MetaDetail.Meta.valueOf(metaVal) == MetaDetail.Meta.message
                        && data.getBooleanExtra("need_notify", false)) {
                    new ShelfCountTask(new NdbCallback<ShelfCountResult>() {
                        @Override
                        public void onResult(ShelfCountResult entity) {
                            if (null != entity && null != tabRecycler) {
                                updateBookshelfBadge(entity.count);
                            }
                        }
                    }).executeOnExecutor(ThreadPools.EXECUTOR, new String[]{""});
                }
            }
        } else if (BIND_REQUEST_11100 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (phoneBindButton != null) {
                    boolean needBindPhone = getResources().getBoolean(R.bool.show_slide_bind_phone);
                    UserSession session = SessionManager.getSession();
                    if (session != null) {
                        if (needBindPhone) {
                            if (!TextUtils.isEmpty(session.getPhone())
                                    && !session.getPhone().equals(getResources().getString(R.string.usergrade_edit_none_email))) {
                                phoneBindButton.setVisibility(View.GONE);
                            }
                        } else if (!TextUtils.isEmpty(session.getEmail())
                                && !session.getEmail().equals(getResources().getString(R.string.usergrade_edit_none_email))) {
                            phoneBindButton.setVisibility(View.GONE);
                        }
                    }
                }
                pullUserInfo();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle saved) {
        // Runs first so a stored splash action is queued before the rest of startup.
        showSplashAction();

        SkinManager.init(getApplicationContext());
        // Tabs are built before initData, whose refreshTabs needs tabItems.
        initTabs();
        flingHelper = new FlingExitDetector(this, flingExitListener);
        LaunchTimer.startTime = startTime = System.currentTimeMillis();
        lastBackPressTime = 0L;
        sInstance = this;
        AppUtil.initDecorView(getWindow().getDecorView());
        if (null == AppConstants.getContext()) {
            AppConstants.init(this);
        }

        isInitialized = false;
        canStartCoreTasks = true;
        shouldShowShelfGuide = !BookPathUtil.isShelfGuideShown(this);
        AppUtil.initWindow(getWindow());
        // The window is set up before the superclass onCreate runs.
        super.onCreate(saved);

        UserInfoObserver.register(this);
        // Product flags and the api url head are filled from resources only when the head is still
        // empty.
        if (TextUtils.isEmpty(CommonConfig.apiUrlHead)) {
            CommonConfig.isSpainProduct = ResourceUtil.getBoolean(R.bool.is_ereader_spain_product);
            CommonConfig.isStoriesProduct = ResourceUtil.getBoolean(R.bool.is_stories_product);
            CommonConfig.apiUrlHead = ResourceUtil.getString(R.string.api_url_head);
        }
        FontFaceHelper.init();
        registerSignReceiver();

        // requestClient is created here, before initData, because initViews sends requests through
        // it.
        requestClient = new DataRequestManager();
        PushMessageManager.getInstance(ApplicationInit.appContext).setActivity(this);

        UserSession session = SessionManager.getSession();
        if (session != null) {
            AnalyticsSdk.getInstance().logEvent("IdentityLink",
                    session.getUserId() + "," + ApplicationInit.identityId + "," + ApplicationInit.getAndroidId());
        }
        AppContextHolder.init(ApplicationInit.appContext);
        PayInitHelper.startInit(this, null);

        String switchLabel = StorageManager2.getInstance().getString("PASTEBOARD_ENABLE", "");
        if (!TextUtils.isEmpty(switchLabel)
                && switchLabel.equalsIgnoreCase("0")) {
            ApplicationInit.isPrefetchEnabled = false;
        }

        // handleDeepLink can finish the activity; startup then stops before any view is set.
        if (handleDeepLink()) {
            finish();
            return;
        }

        handleViewIntent();

        isStoreOnly = AppUtil.isStoreOnly();
        pendingUrl = getIntent().getStringExtra(INTENT_URL_KEY);
        setContentView(R.layout.layout_shell);
        initDrawer();

        // The stored last page is used first and a saved state overrides it.
        currentTabId = StorageManager2.getInstance().getInt("lastVisitPage", R.id.changdu_tab_book_shelf);
        if (saved != null) {
            isRecreated = saved.getBoolean(ALREADY_CREATED_KEY, false);
            currentTabId = saved.getInt(TAB_INDEX_KEY);
            restoredFromState = true;
        }

        // A restored last-read tab reopens the recent book at once, before the views exist; that
        // path does not touch the tab adapter.
        if (currentTabId == R.id.changdu_tab_last_read) {
            switchTabWithStats(currentTabId);
        }
        try {
            // When the holder has no instance yet, a factory creating UilDrawablePullover is
            // installed and the lookup retried; initHeadMenu needs this value.
            drawablePullover = DrawablePulloverHolder.get();
        } catch (Exception e) {
            DrawablePulloverHolder.setFactory(new ObjectFactory<IDrawablePullover>() {
                @Override
                public IDrawablePullover create() {
                    return new UilDrawablePullover(ApplicationInit.appContext);
                }
            });
            drawablePullover = DrawablePulloverHolder.get();
        }
        retryCount = 0;
        initData();
        // handleStartupMessage runs 100 ms after onCreate.
        startupHandler.sendEmptyMessageDelayed(0, 100L);

        ensureCacheFile();
        ZoneConfigManager.requestConfig(requestClient, isInitialized, new ConfigCallback(false));

        StartupTasks.run();
        DeferredInit.init(this);

        NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notifManager.cancel(PushMessageManager.NOTIFY_ID_PRIVATE);
        // Registers the token listener and uploads the current token when one is already
        // available; failures are only printed.
        MessageAgentHolder.getMessageAgent().register(sTokenListener);
        try {
            String pushToken = MessageAgentHolder.getMessageAgent().getToken();
            if (!TextUtils.isEmpty(pushToken)) {
                uploadPushToken(pushToken);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = new NetWriter().url(50016);
        if (requestClient == null) {
            requestClient = new DataRequestManager();
        }
        // The 50016 reply and any error are ignored.
        requestClient.pullNdData(RefreshType.ACT, 50016, url,
                ProtocolData.BaseResponse.class, null, null, new DataListener<ProtocolData.BaseResponse>() {

                    @Override
                    public void onPulled(int protocol, ProtocolData.BaseResponse entity, LoadOptions options) {
                    }

                    @Override
                    public void onError(int tag, int errCode, LoadOptions options) {
                    }
                }, true);
        floatMenuHelper = new FloatMenuHelper(this, drawerLayout, homeMenu) {
            @Override
            public int getBottomOffset() {
                // The float menu sits above the float window's bottom offset when its absolute
                // value is less than the screen height, else 130 dp plus the navigation bar; 10 dp
                // is always added, and another 80 dp in float-ad mode.
                int[] size = AppUtil.getScreenSize();
                int defaultMargin = AppUtil.dipToPx(130.0F) + SmartBarUtils.getSystemNavigationBarHeight(Changdu.this);
                return (floatWindow != null && Math.abs(floatWindow.getBottomOffset()) < size[1]
                        ? floatWindow.getBottomOffset() : defaultMargin)
                        + AppUtil.dipToPx(10.0F)
                        + (AppUtil.isFloatAdMode() ? AppUtil.dipToPx(80.0F) : 0);
            }
        };
        initGestureDetector();
        // App links are handled here only on a fresh start. onNewIntent handles later ones. The
        // link that the guide stored on a cold start ("uri") is handled by handleLaunchLink.
        if (saved == null) {
            AppLinkHandler.handleStartupLink(this);
            AppLinkHandler.handleLaunchLink(this);
        }
        BookPathUtil.init();
        uploadAndroidId();

        Analytics.init();
        ReadingSettings.init();

        // Handles any push or guide data in the launch intent, then loads remote config, syncs
        // reading settings and sends the launch report.
        handleGuideIntent(getIntent());
        fetchAppConfig();

        ReadingSettings.sync();

        reportLaunch();
    }

    @Override
    protected void onDestroy() {
        // Releases float views, the request client, the drawable pullover and the push manager's
        // activity; an exception here is printed and the remaining cleanup still runs.
        try {
            if (floatMenuHelper != null) {
                floatMenuHelper.destroy();
            }
            if (null != requestClient) {
                requestClient.destroy();
                requestClient = null;
            }

            if (null != drawablePullover) {
                drawablePullover.releaseResource();
                drawablePullover.releaseHolderCache();
                drawablePullover.destroy();
                drawablePullover = null;
            }

            if (floatWindow != null) {
                floatWindow.destroy();
            }
            if (null != delayedTask) {
                ApplicationInit.mainHandler.removeCallbacks(delayedTask);
            }
            PushMessageManager.getInstance(ApplicationInit.appContext).setActivity(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        UserInfoObserver.unregister(this);
        cancelPendingCleanup();
        if (backgroundTask != null) {
            backgroundTask.release();
            backgroundTask = null;
        }
        if (null != homeMenu) {
            homeMenu.release();
            homeMenu = null;
        }

        if (payHelper != null) {
            payHelper.close();
        }

        // Pending handler messages are dropped before the static instance is cleared.
        removeHandlerCallbacks();

        ImageLoaderManager.getInstance().clear();
        ThreadPoolManager.getInstance().destroyAll();
        IdGenerator.getInstance().reset();
        sInstance = null;
        isRecreated = false;

        unregisterSignReceiver();
        ApplicationInit.setChannelId("");

        // The superclass call comes last, after every resource of this class is released.
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key except volume up and down, which go to the superclass.
        return (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN)
                || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one so later getIntent calls see it; pendingUrl is
        // reloaded from it and a non-empty url opens the store tab.
        setIntent(intent);
        reportLaunch();
        AppLinkHandler.handleStartupLink(this);
        handleGuideIntent(intent);
        pendingUrl = getIntent().getStringExtra(INTENT_URL_KEY);
        if (!TextUtils.isEmpty(pendingUrl)) {
            if (isDrawerOpened()) {
                toggleDrawer(false);
            }
            if (null != tabRecycler) {
                this.isFromBookStore = true;
                selectTab(R.id.changdu_tab_book_store);
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before the views exist, or when the drawer had to be closed, the item is reported as
        // handled.
        if (null == tabRecycler) {
            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            return true;
        }

        if (closeDrawerIfOpen()) {
            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            return true;
        }

        boolean isTracked = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return isTracked;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Two seconds after pausing, fallbackHandler refreshes the float window.
        fallbackHandler.sendEmptyMessageDelayed(0, 2000L);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        try {
            // Exceptions from the superclass onResume are printed so the rest still runs.
            super.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }

        refreshMessageBadge();
        AppLifecycleHelper.onAppResume();
        AppLifecycleHelper.checkSession();

        // The drawer is unlocked only while the shelf is the current child.
        setDrawerLocked(getCurrentActivity() instanceof BookShelfActivity);

        // With stored compressed-file items and a current child marked with CheckContinuityForPad,
        // the sidebar refresh is requested unless it was just skipped or the drawer is open.
        if (CompressFileOpener.hasStoredItems() && getCurrentActivity() != null
                && getCurrentActivity().getClass().isAnnotationPresent(PadConfig.CheckContinuityForPad.class)) {
            if (skipNextSidebarRefresh) {
                skipNextSidebarRefresh = false;
            } else if (!drawerLayout.isDrawerOpen(menuView)) {
                requestSidebarRefresh();
            }
        }

        // A group with no current child falls back to the shelf.
        if (getCurrentActivity() == null) {
            selectTab(R.id.changdu_tab_book_shelf);
        }

        if (!AppUtil.isFloatAdMode()) {
            onFloatViewResumed();
        } else {
            if (floatWindow != null) {
                floatWindow.hide();
            }
        }
        checkGuideState();
        if (floatMenuHelper != null) {
            floatMenuHelper.refresh();
        }
        RequestPlayStateReceiver.request(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Records that the activity was created and which tab was current, for onCreate to read
        // back.
        outState.putBoolean(ALREADY_CREATED_KEY, true);
        outState.putInt(TAB_INDEX_KEY, currentTabId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected boolean isKeepAlive(Class clazz) {
        // FindActivity and its supertypes are never kept alive.
        if (clazz.isAssignableFrom(FindActivity.class)) {
            return false;
        }
        return super.isKeepAlive(clazz);
    }

    /**
     * 处理横幅
     *
     * @param entity
     */
    public void handleActivityBanner(final ProtocolData.GetUserInfoResponse entity) {
        // Makes sure the float window exists; a banner needs both an image and a url, and without
        // one the float window is resumed.
        initFloatView();
        if (!TextUtils.isEmpty(entity.activityImg) && !TextUtils.isEmpty(entity.activityUrl)) {
            AppUtil.setActivityBanner(true, entity.activityImg, entity.activityUrl);
            hideFloatView();
            ArrayList<String> contentIds = new ArrayList<>();
            contentIds.add(entity.activityUrl);
            Analytics.trackExposure(30040000L, contentIds);
        } else {
            AppUtil.setActivityBanner(false, null, null);
            onFloatViewResumed();
        }
    }

    /**
     * Shows or hides the shelf's language entry when a shelf activity is in ActivityStack.
     */
    public void updateBookshelfPush(final boolean showBookshelfPush) {
        BaseActivity activity = ActivityStack.getInstance().find(new ActivityStack.ActivityFilter() {

            @Override
            public boolean accept(BaseActivity activity) {
                return activity != null && (activity instanceof BookShelfActivity);
            }
        });

        if (activity instanceof BookShelfActivity) {
            ((BookShelfActivity) activity).setLanguageVisible(showBookshelfPush);
        }
    }

    public void refreshBookshelfSign() {
        BaseActivity activity = ActivityStack.getInstance().find(new ActivityStack.ActivityFilter() {

            @Override
            public boolean accept(BaseActivity activity) {
                return activity != null && (activity instanceof BookShelfActivity);
            }
        });
        if (activity != null && (activity instanceof BookShelfActivity)) {
            // The shelf's dot shows while any of the four red-point flags is true, and hides when
            // none is.
            if (!hasPersonalRedPoint && !hasUnreadComment && !hasSignRedPoint && !hasNewFans) {
                ((BookShelfActivity) activity).setCompletePointVisible(false);
            } else {
                ((BookShelfActivity) activity).setCompletePointVisible(true);
            }
        }
    }

    public void handleGuideIntent(Intent intent) {
        PushIntentHandler.handleIntent(this, intent);
    }

    public void refreshUserInfoData() {
        pullUserInfo();
    }

    public void checkGuideState() {
        // Store and shelf requests each close the drawer and finish other activities; the store
        // selection is posted, so it runs after the flag is set back to true, while the shelf
        // selection runs while it is still false.
        if (ActivityUtil.isShowStore()) {
            ActivityUtil.setShowStore(false);
            tabSwitchEnabled = false;
            closeDrawerIfOpen();
            finishOtherActivities();
            if (tabRecycler != null) {
                tabRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        selectTab(R.id.changdu_tab_book_store);
                    }
                });
            }
        } else {
            tabSwitchEnabled = true;
        }
        if (ActivityUtil.isShowShelf()) {
            LogUtil.debug("==========================\u8fdbgetShowShelf\u5224\u65ad");
            ActivityUtil.setShowShelf(false);
            tabSwitchEnabled = false;
            closeDrawerIfOpen();
            finishOtherActivities();
            if (tabRecycler != null) {
                selectTab(R.id.changdu_tab_book_shelf);
            }
        } else {
            tabSwitchEnabled = true;
        }
        // Switching is enabled again before returning, whatever the requests were.
        tabSwitchEnabled = true;
    }

    @Override
    protected ViewGroup getContainerView() {
        // Child activities are shown inside panelShell.
        return panelShell;
    }

    private void onUserInfoHook(ProtocolData.GetUserInfoResponse entity) {
    }

    public void refreshFloatMenu() {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    protected boolean isFlingExitEnabled() {
        return false;
    }

    @Override
    protected boolean isResidentGroup() {
        return true;
    }

    /**
     * Step by amount: 10000 and up give 1000, 1000 to 9999 give 100, 500 to 999 give 50, 100 to
     * 499 give 10, and anything lower, including negatives, 1; for example 750 gives 50.
     */
    public int calcStepSize(int money) {
        return money >= 10000 ? 1000 : money >= 1000 && money < 10000 ? 100 : money >= 500 && money < 1000 ? 50 : money >= 100 && money < 500 ? 10 : 1;
    }

    public void onTabsReady(boolean buyVip) {
    }

    public class TabViewHolder {
        public int tabId;
        public int tabIndex;
        public int tabState;
        public TextView titleView;
        public TextView subtitleView;

        public TabViewHolder(TextView titleView, TextView subtitleView) {
            this.titleView = titleView;
            this.subtitleView = subtitleView;
        }
    }

    private static class UiHandler extends Handler {

        private final WeakReference<Changdu> activityRef;

        public UiHandler(Changdu pActivity) {
            activityRef = new WeakReference<>(pActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The weak reference lets the activity be collected; messages arriving after that are
            // dropped.
            if (null != activityRef.get()) {
                activityRef.get().routeUiMessage(msg);
            }
        }
    }

    private static class SdkHandler extends Handler {

        private final WeakReference<Changdu> activityRef;

        public SdkHandler(Changdu pActivity) {
            activityRef = new WeakReference<>(pActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null != activityRef.get()) {
                activityRef.get().handleSdkMessage(msg);
            }
        }
    }

    private static class TabSwitchHandler extends Handler {

        private final WeakReference<Changdu> activityRef;

        public TabSwitchHandler(Changdu pActivity) {
            activityRef = new WeakReference<>(pActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null != activityRef.get()) {
                activityRef.get().handleTabMessage(msg.what);
            }
        }
    }

    private static class StartupHandler extends Handler {

        private final WeakReference<Changdu> activityRef;

        public StartupHandler(Changdu pActivity) {
            activityRef = new WeakReference<>(pActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null != activityRef.get()) {
                activityRef.get().handleStartupMessage(msg);
            }
        }
    }

    /**
     * Handles the 10011 config reply; forceRefresh is passed to the ConfigTask it starts.
     */
    private class ConfigCallback implements DataListener<ProtocolData.Response_10011> {
        private boolean forceRefresh;

        public ConfigCallback(boolean forceRefresh) {
            this.forceRefresh = forceRefresh;
        }

        @Override
        public void onPulled(int protocol, ProtocolData.Response_10011 result, LoadOptions options) {
            // On success the tab bar is rebuilt, the necessary tips are checked, and sign time and
            // message are stored when present.
            if (result != null && result.resultState == BaseNdData.RESULT_SUCCSSED) {
                refreshTabs(false);
                TipsBuilder builder = new TipsBuilder(Changdu.this);
                builder.setLevel(TipsLevel.NECESSARY);
                builder.build().needShow();

                if (!TextUtils.isEmpty(result.signTime)) {
                    AppUtil.setSignTime(result.signTime);
                }

                if (!TextUtils.isEmpty(result.signMsg)) {
                    AppUtil.setSignMsg(result.signMsg);
                }

                // Each game adds two entries to "hgameinfo": its gameId maps to key and its
                // packageId to channel.
                ArrayList<ProtocolData.CpGameInfo> cpExistsNow = result.cpGameMap;
                if (cpExistsNow != null && cpExistsNow.size() > 0) {
                    SharedPreferences.Editor editor = ApplicationInit.appContext.getSharedPreferences(
                            "hgameinfo", Activity.MODE_PRIVATE).edit();
                    for (int i = 0; i < result.cpGameMap.size(); i++) {
                        editor.putString(String.valueOf(result.cpGameMap.get(i).gameId),
                                result.cpGameMap.get(i).key);
                        editor.putString(result.cpGameMap.get(i).packageId,
                                result.cpGameMap.get(i).channel);
                    }
                    editor.apply();
                }
                // A new ConfigTask replaces the field on every successful reply.
                backgroundTask = new ConfigTask();
                backgroundTask.start(Changdu.this, forceRefresh, new ConfigTask.Callback() {
                    @Override
                    public void onResult(boolean hasNovel, String bookInfo, long bookId, ConfigTask.Info parser, ResultCallback callback) {
                    }
                });
                ProtocolData.QuickRecharge pre = result.quickRecharge;
                if (pre != null) {
                    // Channel and default money are parsed from strings; parse errors are
                    // swallowed, and the least money is stored either way.
                    try {
                        PayUtils.setQuickRecharge(Changdu.this, Integer.valueOf(pre.Chl), Double.valueOf(result.quickRecharge.DefaultMoney));
                    } catch (Throwable e) {
                    }

                    PayUtils.setLeastMoney(Changdu.this, result.quickRecharge.LeastMoney);
                }
            }
        }

        @Override
        public void onError(int protocol, int errCode, LoadOptions options) {
            // On error the home menu's checks are disabled when the menu exists.
            if (null != homeMenu) {
                homeMenu.setCheckDisabled(true);
            }
        }
    }
}
