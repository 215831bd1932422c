/*
 * Sets up process-wide app state at startup. attachBaseContext wraps the base context for the
 * locale and installs multidex before any other app code runs. onCreate then sets up the
 * notification channel, storage, constants and dynamic resources, and picks appContext. Only the
 * main process, whose name equals the package name, goes on to run initComponents, the handler
 * hook and the background loads. initComponents starts a separate thread with its own Looper for
 * database, encryption, session and WebView setup, and onTerminate quits that Looper. The public
 * static fields are filled step by step, so a value such as appContext or versionName exists only
 * after onCreate has passed the step that writes it.
 */
package com.tormelin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.accessibility.AccessibilityManager;

import androidx.multidex.MultiDex;

import com.tormelin.analytics.Analytics;
import com.tormelin.analytics.AnalyticsDefaults;
import com.tormelin.analytics.AnalyticsSdk;
import com.tormelin.bookread.ndb.db.NdbDbInitializer;
import com.tormelin.bookread.text.BackgroundRenderer;
import com.tormelin.bookread.text.MediaButtonReceive;
import com.tormelin.bookread.text.textpanel.PageRenderer.TextRun;
import com.tormelin.bookread.text.textpanel.PageLayout;
import com.tormelin.bookread.text.textpanel.LineLayout.Segment;
import com.tormelin.bookread.text.textpanel.TypeSetItem;
import com.tormelin.changdulib.LocaleManager;
import com.tormelin.changdulib.constant.AppConstants;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.encrypter.EncrypterInitializer;
import com.tormelin.chat.smiley.Smileyhelper;
import com.tormelin.common.BroadcastActions;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.ActivityBoundCache;
import com.tormelin.common.data.DataPuller;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.ObjectFactory;
import com.tormelin.common.data.PoolManager;
import com.tormelin.common.data.UilDrawablePullover;
import com.tormelin.common.executor.ThreadPoolManager;
import com.tormelin.common.modelInterfaceImpl.PayModelImpl;
import com.tormelin.download.DownloadHolder;
import com.tormelin.download.url.DefaultUrlProvider;
import com.tormelin.download.url.DownloadUrlManager;
import com.tormelin.frame.FrameConstants;
import com.tormelin.frameutil.ActionRouter;
import com.tormelin.home.ConnectChangeBroadcastReceiver;
import com.tormelin.libutil.ThreadPools;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.resource.dynamic.DynamicResourceManager;
import com.tormelin.resources.LangResourceUpdater;
import com.tormelin.share.ShareInitializer;
import com.tormelin.storage.StorageManager2;
import com.tormelin.tts.TtsInitializer;
import com.tormelin.widgets.webview.WebViewInitializer;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.ndaction.ToInwebAction;
import com.tormelin.zone.sessionmanage.SessionBuilder;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.style.ZoneConfigManager;
import com.ralmetix.commonInterface.PayCallbackRegistry;
import com.ralmetix.protocol.base.PayConfig;
import com.ralmetix.util.AppContextHolder;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import lifecycle.AppLifecycleHelper;
import app.storage.StorageUtils;

public class ApplicationInit extends Application {

    public static String packageName = "com.tormelin";
    public static boolean isDebuggable;
    public static Context appContext;
    public static String versionName;
    public static String buildNumber;
    public static String userIdentifier;
    /**
     * Keeps this placeholder until onCreate overwrites it with AppUtil.getChannelName, and the SDK
     * setup in initSdk passes whatever value it holds at that moment.
     */
    public static String deviceIdentifier = "0000000000";
    /**
     * An empty value is the signal for initComponents to read the id from the device UUID file;
     * once it is non-empty, that read is skipped.
     */
    public static String sessionId = "";
    public static String screenSize;
    public static boolean isPrefetchEnabled = true;
    public static long startTimeMillis;
    public static boolean isInitialized;
    public static boolean isOnline;
    public static boolean isTestMode;
    public static volatile String deviceInfo;
    public static String defaultChannel;
    public static long lastLaunchTime = -1;
    public static int retryCount;
    /**
     * Created once in onCreate on the main looper; checkPrivacyAgreement posts to it, so it must
     * not run before this is set.
     */
    public static Handler mainHandler;
    /**
     * Stays null before initComponents, in non-main processes and below API 14, and isInBackground
     * then reports true.
     */
    private static ForegroundSplashTrigger lifecycleTracker;
    public static boolean isStartupEnabled = true;
    public static String identityId;
    public static int appOpenCount;
    public static boolean isFirstInstall;
    /** Shared request client of screens that have none of their own. */
    public static DataPuller dataPuller;
    /**
     * The empty string marks "not loaded yet", so getAndroidId queries the system again whenever
     * the cached value is empty.
     */
    private static String androidIdCache = "";
    /**
     * Registered near the end of initComponents and unregistered in onTerminate.
     */
    private CommonReceiver commonReceiver = new CommonReceiver();
    /** The Looper of the init thread, quit when the application terminates. */
    private volatile Looper initLooper;

    /**
     * The channel id is the current process name and its label is the app name. The channel makes
     * no sound and does not vibrate, but it does enable lights and badges. Any error from the
     * notification manager is printed and startup continues.
     */
    private void createNotificationChannel() {
        // Notification channels exist only from API 26, so older devices skip the whole setup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        String processName = getProcessName(this);
        String channelName = getApplicationContext().getString(R.string.app_name);
        NotificationChannel notificationChannel = new NotificationChannel(
                processName, channelName, NotificationManager.IMPORTANCE_DEFAULT);

        notificationChannel.setDescription("");
        // A null sound and attributes make the channel silent; vibration is off and the pattern is
        // a single zero.
        notificationChannel.setSound(null, null);
        notificationChannel.enableLights(true);
        notificationChannel.enableVibration(false);
        notificationChannel.setShowBadge(true);
        notificationChannel.setVibrationPattern(new long[]{0});

        try {
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The wrapped context is passed to super, so later resource lookups through this
        // application use the locale it applies.
        Context wrappedContext = LocaleManager.wrapContext(base);
        try {
            // A failure in super is logged rather than rethrown, so multidex is still installed
            // afterwards.
            super.attachBaseContext(wrappedContext);
        } catch (Throwable ex) {
            LogUtil.logError(ex);
        }

        // Must run before any class from a secondary dex file is loaded, which is why it comes
        // right after the base context is attached.
        MultiDex.install(wrappedContext);
        // Both hooks are applied only when this callback runs on the main thread.
        if (AppUtil.isRunningOnMainThread()) {
            CompatInstaller.install();
            ActivityTaskManagerHook.hookActivityTaskManager();
        }
    }

    @Override
    public void onCreate() {
        // Runs before super.onCreate and uses this application, not appContext, because appContext
        // is not yet chosen.
        createNotificationChannel();

        try {
            // Sets a JVM system property that governs whether restricted request headers may be
            // set on URL connections. Any exception, such as a security error, is printed and
            // ignored.
            System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onCreate();
        StorageManager2.init(this);
        AppConstants.init(this);
        StorageUtils.initBasePath(this);
        // Builds the root path from the separator and a string resource. initComponents later
        // replaces this value with the one from AdaptConfig.
        AppConstants.setRootPath(File.separator + getString(R.string.root_path));

        DynamicResourceManager.init(this, LocaleManager.getAppLocale(this));
        LangResourceUpdater.initSkinResource(this);

        Context resourceContext = DynamicResourceManager.getResourceContext(this);
        // Falls back to the application itself when the dynamic resource manager has no context,
        // so appContext is never left null here.
        if (resourceContext != null) {
            appContext = resourceContext;
        } else {
            appContext = this;
        }

        AppContextHolder.setContext(appContext);
        FrameConstants.appContext = appContext;

        // Guarded so that a second run keeps the existing main-looper handler.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        ToastUtil.init(appContext);
        deviceIdentifier = AppUtil.getChannelName(appContext);
        // Placed after mainHandler is created, since the polling it starts posts to that handler.
        checkPrivacyAgreement();

        String processName = getProcessName(appContext);
        // A null name, for example when the process list lookup fails, counts as a non-main
        // process and skips the rest of setup.
        if ((processName != null) && (processName.equals(getPackageName()))) {
            AppLifecycleHelper.init(this);
            AppLifecycleHelper.start();
            packageName = getPackageName();
            // Filling the cache here means getAndroidId need not query the content resolver again.
            androidIdCache = Settings.Secure.getString(appContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // Runs before the handler hook, the deferred init and the device-info load, which all
            // follow on the main process only.
            initComponents();
            hookHandlerCallback();
            DeferredInit.init(this);
            loadDeviceInfo();
            Smileyhelper.getInstance().loadInBackground();
        } else {
            LogUtil.logError("application init  should not on " + processName);
        }
    }

    @Override
    public void onTerminate() {
        // Quitting the init Looper lets Looper.loop return, so the init task ends and releases its
        // executor thread.
        if (initLooper != null) {
            initLooper.quit();
        }
        if (lifecycleTracker != null) {
            lifecycleTracker = null;
        }

        AppLifecycleHelper.release(this);

        unregisterReceiver(commonReceiver);
        super.onTerminate();
    }

    /**
     * On API 17 only, and only while accessibility is enabled, calls the hidden setState(0)
     * through reflection. Exceptions and errors are both printed, so a missing method does not
     * stop startup.
     */
    private void resetAccessibilityState(Context context) {
        try {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (context != null) {
                    AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
                    if (!am.isEnabled()) {
                        return;
                    }

                    Method getState = am.getClass().getDeclaredMethod("setState", int.class);
                    getState.setAccessible(true);
                    getState.invoke(am, 0);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Error ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads lazily and needs appContext, so it must not be called before onCreate. Null or empty
     * results are queried again on the next call.
     */
    public static String getAndroidId() {
        if (TextUtils.isEmpty(androidIdCache))
            androidIdCache = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidIdCache;
    }

    /**
     * Returns the default locale's country code, which may be an empty string.
     */
    public static String getCountry() {
        return java.util.Locale.getDefault().getCountry();
    }

    /**
     * Scans the running processes for the entry with this pid. It returns null when the system
     * returns no list or no entry matches.
     */
    private String getProcessName(Context cxt) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo proInfo : runningApps) {
            if (proInfo.pid == android.os.Process.myPid()) {
                if (proInfo.processName != null) {
                    return proInfo.processName;
                }
            }
        }
        return null;
    }

    /**
     * Returns null when decoding fails or throws. It needs appContext, so it must not be called
     * before onCreate.
     */
    public static Bitmap loadBitmapResource(int resId) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            bitmap = BitmapFactory.decodeResource(appContext.getResources(), resId, options);
        } catch (Exception ex) {
            LogUtil.logError(ex);
        }
        return bitmap;
    }

    private void initComponents() {
        // Runs first in this sequence, ahead of the shared DataPuller and every later step.
        NetParamsInitializer.initNetParams(this);
        dataPuller = new DataPuller();

        // Every routed action URL goes through handleActionUrl.
        ActionRouter.register((Activity activity, String value) -> handleActionUrl(activity, value));

        // Each config step is guarded on its own, so a failure in one does not stop the later
        // steps.
        try {
            AppConfig.initConfig();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        try {
            ClientConstants.initUrls();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        DownloadUrlManager.init(new DefaultUrlProvider(), new AnalyticsDefaults());
        // Reads the provider from DownloadUrlManager, so DownloadUrlManager.init must run first.
        DownloadHolder.init(this, DownloadUrlManager.getUrlProvider());
        ShareInitializer.init();

        // Every create call builds a new UilDrawablePullover bound to this application.
        DrawablePulloverHolder.setFactory(new ObjectFactory<IDrawablePullover>() {
            @Override
            public IDrawablePullover create() {
                return new UilDrawablePullover(ApplicationInit.this);
            }
        });

        // Reads appContext resources, which onCreate has already set.
        configurePayParams();

        com.tormelin.changdulib.constant.AppConstants.setPackageName(packageName);
        // Overwrites the root path that onCreate set from the resource string.
        com.tormelin.changdulib.constant.AppConstants.setRootPath(AdaptConfig.getInstance().getRootPath());

        // Registers the pay model under key 1.
        PayCallbackRegistry.INSTANCE.register(1, new PayModelImpl());

        LogUtil.setLogLevel(31);

        // versionName stays null if the package lookup throws.
        try {
            versionName = ApplicationInit.this.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Stored as decimal text, so a build code of 123 becomes "123".
        buildNumber = Integer.toString(ClientConstants.buildVersionCode);

        if (TextUtils.isEmpty(sessionId)) {
            try {
                // sessionId comes from the UUID file, while the NetWriter session is set from the
                // device identifier; one Throwable guard covers both calls.
                sessionId = AppUtil.readDeviceUuidFile();
                NetWriter.setSessionID(AppUtil.getDeviceIdentifier(this));
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        try {
            // Logged with the channel name that onCreate placed in deviceIdentifier.
            Analytics.logStartup(
                    this,
                    AppConfig.defaultFlag,
                    String.valueOf(AppConfig.clientProId),
                    String.valueOf(AppConfig.clientAppId),
                    "1",
                    AppConfig.clientAppLan,
                    deviceIdentifier,
                    ClientConstants.buildVersionCode,
                    AppUtil.getOrCreateUuid(),
                    sessionId
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        int[] displaySize = AppUtil.getDisplaySize();
        // Width first, then height; a 1080 by 2340 display gives "1080x2340".
        screenSize = displaySize[0] + "x" + displaySize[1];

        // 在子线程中建立 Looper 后执行初始化
        Runnable initRunnable = new Runnable() {
            @Override
            public void run() {
                // Gives this executor thread its own Looper, so the setup below runs on a thread
                // that has one.
                Looper.prepare();
                // Saved so onTerminate can quit this loop from another thread.
                initLooper = Looper.myLooper();
                EncrypterInitializer.init();
                NdbDbInitializer.init();

                SessionManager.setSession(new SessionBuilder().build());

                try {
                    WebViewInitializer.init(ApplicationInit.this);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
                ThreadPoolManager.getInstance();

                // loop() returns only when onTerminate quits it, so this task holds its executor thread for
                // the life of the process.
                Looper.loop();
            }
        };
        // The task runs on the shared executor, and the steps after this line do not wait for it.
        ThreadPools.executor.execute(initRunnable);

        // Can overlap with the database, encryption and session setup still running on the init
        // thread.
        StartupInitializer.init(this);

        ZoneConfigManager.loadZoneConfig(new DataRequestManager(), false, null);

        try {
            // Created only once, so repeated calls reuse the same receiver.
            if (connectChangeReceiver == null) {
                connectChangeReceiver = new ConnectChangeBroadcastReceiver();
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(connectChangeReceiver, filter);
        } catch (Exception ex) {
            LogUtil.logWarning(ex);
        }

        // Unregistering first clears any earlier registration held by this instance; on the first
        // call the fields are null and nothing happens.
        unregisterMediaButton();
        registerMediaButton();
        DownloadInitializer.getInstance().updateResources(this);

        resetAccessibilityState(appContext);

        com.tormelin.mainutil.mutil.MainUtilInit.init();

        // The tracker is registered only from API 14 on; isInBackground depends on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ForegroundSplashTrigger tracker = new ForegroundSplashTrigger(this);
            lifecycleTracker = tracker;
            this.registerActivityLifecycleCallbacks(tracker);
        }

        try {
            AnalyticsSdk.getInstance().init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        TtsInitializer.init(this);

        RefreshTextInitializer.applyRefreshTexts();

        try {
            // The action name comes from BroadcastActions, and CommonReceiver is the handler for
            // it.
            IntentFilter intentFilter = new IntentFilter(BroadcastActions.getActionName(this));
            registerReceiver(commonReceiver, intentFilter);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        // Each pooled bitmap has the display size read when it is created, not when it is
        // registered, and uses the background renderer's config.
        PoolManager.registerFactoryWithOptions(
                Bitmap.class,
                new ObjectFactory<Bitmap>() {
                    @Override
                    public Bitmap create() {
                        int[] displaySize = AppUtil.getDisplaySize();
                        return Bitmap.createBitmap(
                                displaySize[0],
                                displaySize[1],
                                BackgroundRenderer.BITMAP_CONFIG
                        );
                    }
                },
                3,
                true
        );

        // The cache is built with size 10. Each page layout gets the display width and height,
        // with the height passed twice.
        PoolManager.registerPool(
                PageLayout.class,
                new ActivityBoundCache<PageLayout>(
                        new ObjectFactory<PageLayout>() {
                            @Override
                            public PageLayout create() {
                                int[] displaySize = AppUtil.getDisplaySize();
                                return new PageLayout(
                                        displaySize[0],
                                        displaySize[1],
                                        displaySize[1]
                                );
                            }
                        },
                        10
                )
        );

        // The Segment, TypeSetItem and TextRun pools each get a simple factory with a fixed size:
        // 2000, 10000 and 10000.
        PoolManager.registerFactoryWithSize(
                Segment.class,
                new ObjectFactory<Segment>() {
                    @Override
                    public Segment create() {
                        return new Segment();
                    }
                },
                2000
        );

        PoolManager.registerFactoryWithSize(
                TypeSetItem.class,
                new ObjectFactory<TypeSetItem>() {
                    @Override
                    public TypeSetItem create() {
                        return new TypeSetItem();
                    }
                },
                10000
        );

        PoolManager.registerFactoryWithSize(
                TextRun.class,
                new ObjectFactory<TextRun>() {
                    @Override
                    public TextRun create() {
                        return new TextRun();
                    }
                },
                10000
        );
    }

    /**
     * Starts the message agent with the current deviceIdentifier. Any Throwable is printed, so a
     * failing SDK does not crash the caller.
     */
    private static void initSdk() {
        try {
            MessageAgentHolder.getMessageAgent().init(
                    appContext,
                    deviceIdentifier,
                    new InitListener()
            );
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Polls the stored consent flag every 2000 ms on mainHandler. It calls initSdk once the flag
     * is true and otherwise schedules itself again, so each call starts its own chain, which ends
     * only when the flag is true.
     */
    public static void checkPrivacyAgreement() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (StorageManager2.getPreferences().getBoolean("hasAgreePrivacyOnDialog", false)) {
                    initSdk();
                } else {
                    checkPrivacyAgreement();
                }
            }
        }, 2000);
    }

    private ConnectChangeBroadcastReceiver connectChangeReceiver;

    /**
     * Keeps the audio manager and component in fields so that unregisterMediaButton can undo this
     * registration later.
     */
    public void registerMediaButton() {
        audioManager = ((AudioManager) this.getSystemService(AUDIO_SERVICE));
        mediaButtonComponent = new ComponentName(this.getPackageName(), MediaButtonReceive.class.getName());
        try {
            audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 通过反射包装 ActivityThread 中 mH 的 Callback
    public void hookHandlerCallback() {
        // Applies only from API 21 to API 28; on any other version the method returns without
        // changes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ||
                Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return;
        }

        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method activityThreadMethod = activityThreadClass.getMethod("currentActivityThread");
            if (activityThreadMethod == null) {
                return;
            }
            activityThreadMethod.setAccessible(true);
            Object activityThread = activityThreadMethod.invoke(null);
            if (activityThread == null) {
                return;
            }

            // Reads the private handler field of the current ActivityThread by name; any lookup
            // failure falls through to the catch.
            Field mHField = activityThreadClass.getDeclaredField("mH");
            mHField.setAccessible(true);
            Handler mH = (Handler) mHField.get(activityThread);
            if (mH == null) {
                return;
            }

            Field field = Handler.class.getDeclaredField("mCallback");
            if (field != null) {
                field.setAccessible(true);
                // Wraps the existing callback, which may be null, so HandlerCallbackWrapper sees
                // each main-thread ActivityThread message before the handler's own handleMessage.
                Handler.Callback customCallback = new HandlerCallbackWrapper((Handler.Callback) field.get(mH));
                field.set(mH, customCallback);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    private AudioManager audioManager;
    private ComponentName mediaButtonComponent;

    public void unregisterMediaButton() {
        if (audioManager != null && mediaButtonComponent != null) {
            audioManager.unregisterMediaButtonEventReceiver(mediaButtonComponent);
        }
    }

    /**
     * Fills the static pay settings from resources and config. BASE_URL is assigned before the two
     * URLs that are built from it.
     */
    private void configurePayParams() {
        PayConfig.APP_ID = getResources().getInteger(R.integer.PAY_APP_ID);
        PayConfig.SANDBOX_MODE = true;
        PayConfig.CHANNEL_ID = getResources().getString(R.string.pay_ver);
        PayConfig.MERCHANT_ID = getResources().getInteger(R.integer.PAY_MERCHANDISEID);
        PayConfig.RECHARGE_LABEL = appContext.getResources().getString(R.string.ipay_readicon_merchandisename);
        PayConfig.COIN_NAME = appContext.getResources().getString(R.string.ipay_readicon_coin_name);
        PayConfig.BASE_URL = AppConfig.payBaseUrl;
        PayConfig.PAY_API_URL = PayConfig.BASE_URL + "/paysdk.ashx";
        // The template has two %d slots and then five %s slots, in the order of its query keys.
        PayConfig.PAY_API_URL_TEMPLATE = PayConfig.BASE_URL
                + "/paysdk.ashx?MerchantID=%d&AppID=%d&ParserVer=%s&Ver=%s&SessionID=%s&DynamicAppKey=%s&Sign=%s";
        PayConfig.ORDER_NOTE = AppUtil.getOrCreateUuid();
    }

    /**
     * Returns true when no tracker exists or the tracker still has a pending foreground check.
     */
    public static boolean isInBackground() {
        return lifecycleTracker == null
                || lifecycleTracker.pendingForegroundCheck;
    }

    /**
     * Empty URLs are ignored. A URL starting with "ndaction:" at index 0 goes to the dispatcher,
     * and any other string is converted to an in-web action and routed.
     */
    private static void handleActionUrl(Activity activity, String url) {
        if (!TextUtils.isEmpty(url)) {
            url = ZoneConfigManager.keepString(url);

            if (url.indexOf("ndaction:") == 0) {
                try {
                    NdActionDispatcher.getDispatcher(activity).dispatch(null, url, null, null, true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                url = ToInwebAction.convertUrl(url);
                ActionRouter.getInstance().route(activity, url);
            }
        }
    }

    /**
     * deviceInfo is volatile, so other threads see the channel value once the background lookup
     * writes it; until then it is null.
     */
    private void loadDeviceInfo() {
        ThreadPools.executor.execute(new Runnable() {
            @Override
            public void run() {
                String deviceInfo0 = ChannelHelper.getChannel(ApplicationInit.this);
                deviceInfo = deviceInfo0;
            }
        });
    }

    private void onConfigLoaded(InitConfig initConfig) {
        deviceIdentifier = initConfig.deviceId;
        checkPrivacyAgreement();

        try {
            Analytics.logStartup(
                    this,
                    AppConfig.defaultFlag,
                    String.valueOf(AppConfig.clientProId),
                    String.valueOf(AppConfig.clientAppId),
                    "1",
                    AppConfig.clientAppLan,
                    deviceIdentifier,
                    ClientConstants.buildVersionCode,
                    AppUtil.getOrCreateUuid(),
                    sessionId
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void logKeyHash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES
            );
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                LogUtil.logError("KeyHash:" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException ex) {
        } catch (NoSuchAlgorithmException ex) {
        }
    }

    /**
     * Stores the value in userIdentifier and passes the same value to analytics.
     */
    public static void setChannelId(String channelId) {
        userIdentifier = channelId;
        com.tormelin.analytics.Analytics.setUserIdentifier(channelId);
    }

    private class InitConfig {
        public String deviceId;
    }
}
