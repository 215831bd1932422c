/*
 * Entry Activity for the guide. On a fresh launch it saves any app link, reports identity data and
 * asks for privacy consent if none was stored, then sets up analytics, language resources, the
 * identity id and the app-open counter before running a GenderSelector controller. The controller
 * receives this Activity's result, key and resume callbacks, and when it is done it calls
 * finishListener, which clears the first-install flags and starts SplashActivity with the chosen
 * gender and the original extras. When the launch intent brought an existing task to front, or an
 * app instance already exists, the Activity only saves the link, hands the intent to
 * PushIntentHandler and finishes.
 */
package com.tormelin.common.guide;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tormelin.ActivityHost;
import com.tormelin.Analytics;
import com.tormelin.ApplicationInit;
import com.tormelin.AppConfig;
import com.tormelin.R;
import com.tormelin.analytics.AnalyticsParams;
import com.tormelin.analytics.AnalyticsSdk;
import com.tormelin.analytics.Analytics2;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.home.Changdu;
import com.tormelin.home.PrivacyDialog2;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.resources.LangResourceUpdater;
import com.tormelin.setting.AppSettings;
import com.tormelin.splash.SplashActivity;
import com.tormelin.storage.StorageManager2;
import com.tormelin.zone.sessionmanage.SessionLoader;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserSession;

public class GuideActivity extends BaseActivity implements ActivityHost {
    /**
     * SharedPreferences file that holds isFirstInstall and newVersionKey.
     */
    private static final String PUSH_INFO_PREFS = "PushInfo";
    public final static String APP_OPEN_COUNT_KEY = "appOpenCount";
    public final static String TUTORIALS_KEY = "tutorials";
    /**
     * Fallback for the tutorials extra when the intent carries none.
     */
    public final static int DEFAULT_TUTORIAL = -11589888;
    public final String newVersionKey = "isNeedShowNewVersion_Key_1";
    /**
     * Assigned in initAndStartGuide and null until then, so every forwarding method checks it
     * first.
     */
    private GuideController guideController = null;
    private boolean started;
    private int tutorialId = DEFAULT_TUTORIAL;
    private GuideFinishListener finishListener = new GuideFinishListener() {
        @Override
        public void onGuideCancelled() {
        }

        @Override
        public void onGuideFinished() {
            // Clears both flags, so a later launch reads isFirstInstall as false in
            // initAndStartGuide.
            SharedPreferences pushPrefs = getSharedPreferences(PUSH_INFO_PREFS, MODE_PRIVATE);
            ApplicationInit.isFirstInstall = false;
            pushPrefs.edit().putBoolean("isFirstInstall", false).apply();
            pushPrefs.edit().putBoolean(newVersionKey, false).apply();
            // -1 when the gender step saved nothing.
            int gender = StorageManager2.getDefault().getInt(GenderSelector.FIRST_SELECT_GENDER_KEY, -1);
            Intent intent = new Intent(GuideActivity.this, getSplashClass());
            intent.putExtra(GenderSelector.FIRST_SELECT_GENDER_KEY, gender);
            // The original launch extras are copied after the gender extra, so an extra with the
            // same key would replace it.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                intent.putExtras(extras);
            }
            startActivity(intent);
        }
    };

    private Class<?> getSplashClass() {
        return SplashActivity.class;
    }

    /**
     * Saves the data URI of a VIEW intent under the uri key in the applinkData preferences; other
     * intents are ignored.
     */
    private void handleAppLink(Intent intent) {
        String action = intent.getAction();
        Uri data = intent.getData();
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            // 存下来，
            String str = data.toString();
            SharedPreferences prefs = AppSettings.getPreferences("applinkData");
            prefs.edit().putString("uri", str).apply();
        }
    }

    private void jumpToSplash() {
        Intent intent = new Intent(this, getSplashClass());
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        finish();
    }

    private void startGuideFlow(final Bundle savedInstanceState) {
        setContentView(R.layout.splash_layout);
        reportIdentityLink();
        AnalyticsSdk.getInstance().onEvent(this, "open_app", null);
        // Without the stored agreement flag, the dialog gates the guide: disagree closes the
        // Activity and agree continues.
        if (!StorageManager2.getDefault().getBoolean("hasAgreePrivacyOnDialog", false)) {
            PrivacyDialog2.show(this, new PrivacyDialog2.PrivacyCallback() {
                @Override
                public void onDisagree() {
                    finish();
                }

                @Override
                public void onAgree() {
                    initAndStartGuide(savedInstanceState);
                }
            });
        } else {
            initAndStartGuide(savedInstanceState);
        }
    }

    /**
     * Logs user id, identity id and country as one comma-separated IdentityLink event, with fixed
     * texts when there is no session or no identity id.
     */
    private void reportIdentityLink() {
        String userid;
        UserSession session = SessionManager.getSession();
        if (session == null) {
            userid = "not registered";
        } else userid = String.valueOf(session.getUserId());

        String lt;
        if (StringUtil.isEmpty(ApplicationInit.identityId)) {
            lt = "not granted";
        } else lt = ApplicationInit.identityId;

        String country = ApplicationInit.getCountry();

        AnalyticsSdk.getInstance().logEvent("IdentityLink", userid+ "," + lt + "," + country);
    }

    /**
     * Makes the dialog non-cancelable and 80% of the screen width; a 1080 px wide screen gives 864
     * px.
     */
    private void showFullWidthDialog(Dialog dialog) {
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();

        // 宽度为屏幕宽度的80%
        double width = getResources().getDisplayMetrics().widthPixels;

        attrs.width = (int) (width*0.8);

        window.setAttributes(attrs);

        dialog.show();
    }

    /**
     * Holds the title, hint and button views of a guide dialog layout, looked up once by id.
     */
    private class GuideDialogViews {
        public TextView titleSd, hintSd, titlePhone, hintPhone, hintAction;
        public TextView firstButton, secondButton;

        public GuideDialogViews(View view) {
            hintSd = (TextView) view.findViewById(R.id.hint_sd);
            titleSd = (TextView) view.findViewById(R.id.title_sd);
            hintPhone = (TextView) view.findViewById(R.id.hint_phone);
            titlePhone = (TextView) view.findViewById(R.id.title_phone);
            hintAction = (TextView) view.findViewById(R.id.hint_action);
            firstButton = (TextView) view.findViewById(R.id.button1);
            secondButton = (TextView) view.findViewById(R.id.button2);
        }
    }

    private void fetchUserInfo() {
        // Requests user info only while there is no session yet.
        if (SessionManager.getSession() != null) return;
        DataRequestManager manager = new DataRequestManager(Looper.getMainLooper());

        NetWriter writer = new NetWriter();
        String cacheFilepath = manager.getCachePath(RefreshType.QT, 1001, null, null,
                ProtocolData.GetUserInfoResponse.class);

        writer.append("UtcOffset", AppUtil.getUtcOffset());
        writer.append("android_id", AppUtil.getAndroidId());

        String url = writer.url(1001);

        DataListener<ProtocolData.GetUserInfoResponse> jsonListener = new DataListener<ProtocolData.GetUserInfoResponse>() {

            @Override
            public void onPulled(int actionId, ProtocolData.GetUserInfoResponse response, LoadOptions options) {
                // On success it builds a session from the response, makes it current, saves it and
                // reports the identity link again with the new user id.
                if (response.resultState == BaseNdData.RESULT_SUCCSSED) {

                    // 先实例化对象后，赋值到对象指针
                    UserSession oldSession = new UserSession();
                    UserSession oldSession3 = new UserSession().build(oldSession, response);

                    // 更新指针指向
                    SessionManager.setSession(oldSession3);

                    SessionLoader.save(oldSession3, ApplicationInit.appContext);

                    reportIdentityLink();
                }
            }

            @Override
            public void onError(int actionId, int errorCode, LoadOptions options) {
                LogUtil.d("errorCode:"+errorCode);
            }

            @Override
            public void onException(int actionId, int errorCode, LoadOptions options, Throwable throwable) {
                DataListenerHelper.handleException(this, actionId, errorCode, options, throwable);
            }
        };

        manager.pullData(RefreshType.ACT, 1001, url, ProtocolData.GetUserInfoResponse.class, null, cacheFilepath,
                jsonListener, true);

    }

    @Override
    public Activity getActivity() {
        return this;
    }

    protected void initAndStartGuide(Bundle savedInstanceState) {
        // Failures in analytics or language-resource setup are caught so the guide still starts.
        try {
            Analytics.init(getApplicationContext());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            // 初始化国际化资源
            LangResourceUpdater.refreshLangResource(getApplicationContext());
        } catch (Throwable e) {
            LogUtil.d(e);
        }

        // Applies a pending privacy choice: 1 records agreement, 2 records refusal, and either one
        // is reset to 0 so it is reported only once.
        if(AppUtil.getPrivacyChoice()==1) {
            Analytics2.report("Click", "", "60010000");
            PrivacyDialog2.setAgreed(true);
            AppUtil.setPrivacyChoice(0);
        } else if(AppUtil.getPrivacyChoice()==2) {
            Analytics2.report("Click", "", "60020000");
            PrivacyDialog2.setAgreed(false);
            AppUtil.setPrivacyChoice(0);
        }

        // Creates an identity id and session id only when no identity id exists yet.
        if (TextUtils.isEmpty(ApplicationInit.identityId)) {

            ApplicationInit.identityId = AppUtil.createIdentityId();

            NetWriter.setSessionID(AppUtil.getSessionId(ApplicationInit.appContext));
        }

        Intent intent = getIntent();
        tutorialId = intent.getIntExtra(TUTORIALS_KEY, DEFAULT_TUTORIAL);

        SharedPreferences pushPrefs = getSharedPreferences(PUSH_INFO_PREFS, MODE_PRIVATE);
        // Defaults to true when the flag was never written, as on a first install.
        ApplicationInit.isFirstInstall = pushPrefs.getBoolean("isFirstInstall", true);

        // 非首装且没有打开次数记录时，从99开始计数
        if (!ApplicationInit.isFirstInstall && !StorageManager2.getDefault().contains(APP_OPEN_COUNT_KEY)) {
            ApplicationInit.appOpenCount = 99;
        } else {
            ApplicationInit.appOpenCount = StorageManager2.getDefault().getInt(APP_OPEN_COUNT_KEY, 0);
        }
        // For example, an upgraded install with no stored count gets 99 and stores 100, while a
        // first install starts from 0 and stores 1.
        ApplicationInit.appOpenCount++;
        StorageManager2.getDefault().putInt(APP_OPEN_COUNT_KEY, ApplicationInit.appOpenCount);
        // The gender step is the controller used here, and its completion triggers finishListener.
        guideController = new GenderSelector(this, finishListener);

        guideController.start(savedInstanceState);

    }

    /**
     * Ensures an identity id exists, then reports identity and fetches user info; any failure is
     * only logged.
     */
    protected void initSessionAndLoad() {
        if (TextUtils.isEmpty(ApplicationInit.identityId)) {
            ApplicationInit.identityId = AppUtil.createIdentityId();
            NetWriter.setSessionID(AppUtil.getSessionId(ApplicationInit.appContext));
        }

        try {
            reportIdentityLink();
            // 拉取用户信息
            fetchUserInfo();
        } catch (Throwable e) {
            LogUtil.d(e);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Exceptions thrown while dispatching a key are logged and the event counts as unhandled.
        try {
            return super.dispatchKeyEvent(event);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void finish() {
        // Lets the controller run its finish step before the Activity closes.
        if (guideController != null) {
            guideController.finish();
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (guideController != null) {
            guideController.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtil.initActivity(this);

        // Only a launch that neither brought an existing task to front nor found Changdu.sInstance
        // set runs the full flow; any other launch finishes right away.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == 0 && (Changdu.sInstance == null)) {
            AnalyticsParams.init();
            handleAppLink(getIntent());
            startGuideFlow(savedInstanceState);
            com.tormelin.analytics.Analytics.onAppStart();
        } else {
            if(AppConfig.DEBUG) LogUtil.d("======================处理点home键 到桌面后点桌面的的启动按钮进来 直接finish 将跳到home之前的页面") ;
            Intent intent = getIntent();
            String action = intent.getAction();

            Uri data = intent.getData();
            // On this path, VIEW and MAIN intents with data are both saved, under uri2, apart from
            // handleAppLink's uri key.
            if ((Intent.ACTION_VIEW.equals(action) || Intent.ACTION_MAIN.equals(action)) && data != null) {
                //存下来，
                String str = data.toString();
                SharedPreferences prefs = AppSettings.getPreferences("applinkData");
                prefs.edit().putString("uri2", str).apply();
            }

            PushIntentHandler.handleIntent(this, getIntent());
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes the Activity when the controller consumes the key; the controllers in this
        // package always return false.
        if (guideController != null && guideController.onKeyDown(keyCode, event)) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Links that arrive while the Activity is running are saved as well.
        handleAppLink(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (guideController != null) {
            guideController.onResume();
        }
    }

    @Override
    public void showWaiting(int flag) {

    }

    @Override
    public void hideWaiting() {

    }
}
