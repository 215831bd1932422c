/*
 * Base activity that every page of the reader app extends, giving each one shared lifecycle
 * handling. On create it fixes the font scale, restores the power-save mode set, registers a
 * screen on/off receiver and closes any other text reader. On resume it runs queued resume
 * operations and starts call-state listening, and in power-save mode it can bind a settings
 * service and a battery receiver, which pause undoes. A process-wide flag,
 * mIsFromOtherApplication, records whether the app is in use; savePreferences and resetPreferences
 * flip it from resume, pause, screen events and finish. Helpers add and delete bookmarks in the
 * read-record database and show download-completion dialogs that move shelf data from an ndl
 * sibling file to the downloaded book.
 */
package com.tormelin;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import app.item.ItemData;

import com.tormelin.AbstractActivityGroup.ActivityGroupManager;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookshelf.BookPathUtil;
import com.tormelin.bookshelf.BookShelfActivity;
import com.tormelin.bookshelf.BookshelfManager.BookShelfItem;
import com.tormelin.browser.filebrowser.FileBrowserManager;
import com.tormelin.changdulib.parser.ndb.NdbCallback;
import com.tormelin.changdulib.util.ActivityReleaser;
import com.tormelin.changdulib.util.DeviceUtils;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.ActivityStack.ActivityFilter;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.NetErrorTip;
import com.tormelin.common.widget.dialog.ActionDialog.ActionDialogBuilder;
import com.tormelin.database.BookDao;
import com.tormelin.database.DatabaseManager;
import com.tormelin.database.ReadRecordDatabase;
import com.tormelin.database.ReadingDatabase;
import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadManager;
import com.tormelin.frameutil.ActionRouter;
import com.tormelin.home.Changdu;
import com.tormelin.home.RepeatNotificationScheduler;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.os.SystemUtil;
import com.tormelin.setting.AppSettings;
import com.tormelin.setting.ModeSet;
import com.tormelin.setting.power.SavePower;
import com.tormelin.setting.settingservice.ModeSetService;
import com.tormelin.setting.settingservice.SettingService;
import com.tormelin.setting.settingservice.SettingServiceCallback;
import com.tormelin.utilfile.navigationbar.NavigationBar2.NavigationBarAware;
import com.tormelin.utilfile.navigationbar.NavigationBarUtil;
import com.tormelin.zone.AdResourceUpdater;
import com.tormelin.zone.BookStoreActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Subclasses override getActivityType to select the type-specific branches in onCreate, onPause,
 * finish and the stack filters; the default type is other.
 */
public class BaseActivity extends com.tormelin.frame.activity.BaseActivity implements ActivityHost, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * The three values of mIsFromOtherApplication; FROM_NONE is only the start value and is
     * replaced at the first savePreferences or resetPreferences.
     */
    public static final int FROM_NONE = -1;
    public static final int FROM_APP = 0;
    public static final int FROM_OTHER = 1;
    /**
     * Static, so it is shared by every activity in the process. FROM_OTHER means resetPreferences
     * has run since the last savePreferences, which makes resetPreferences act only once per leave
     * and makes onResume save again on the next return.
     */
    private static int mIsFromOtherApplication = FROM_NONE;
    /**
     * Results of addBookmark: FAIL covers both a rejected insert and an exception, NONE means a
     * duplicate was found, SUCCESS means inserted.
     */
    public final static int ADD_BOOKMARK_FAIL = -1;
    public final static int ADD_BOOKMARK_NONE = 0;
    public final static int ADD_BOOKMARK_SUCCESS = 1;
    public static final String EPUB_SUFFIX = "epub";
    /**
     * Static, so the back-click debounce is shared across activities; 0 means no click recorded
     * yet, and canClickBack then returns false.
     */
    private static long lastClickTime;
    protected static boolean isFromBrowser = false;
    public final static int DIALOG_DOWNLOAD_END = 44410;
    /**
     * Static brightness value shared by all activities, 30 until setSystemScreenLight changes it.
     */
    private static int systemScreenLight = 30;
    protected SettingService settingService = null;
    /**
     * True from the end of onResume until the start of onPause; read through isEnable().
     */
    protected boolean isEnable = false;
    protected Context mContext;
    protected AppSettings settingContent = AppSettings.getInstance();
    /**
     * Set in onResume just before the battery receiver is registered and ModeSetService is bound;
     * onPause uses it to undo both and then clears it.
     */
    protected boolean isbind = false;
    /**
     * Counts low-battery notices in this instance; only the first reading under 20 triggers
     * onBatteryLow and the tip, because the field is only ever incremented here.
     */
    protected int batteryRemain = 0;
    // 记录父窗口中的activity是否被创建
    protected boolean isCreated = false;
    /**
     * onResume saves preferences when this is the main activity and this count equals 1.
     */
    protected int mainCreateCount = 0;
    protected PhoneCallListener phoneListeren;
    // 屏幕进行控制
    protected int screen_set;
    protected boolean isPhoneCallIn;
    // 是否保存屏幕参数
    protected boolean keepProperties = false;
    protected String skin;
    protected String mSkinName;
    /**
     * Default debounce window in milliseconds for canClickBack().
     */
    private final long click_interval_time = 300L;

    /**
     * Operations replayed in onResume, keyed by caller id. LinkedHashMap keeps insertion order,
     * and putting an existing id replaces the operation but keeps its original place. onDestroy
     * sets the map to null.
     */
    private LinkedHashMap<Integer, ResumeOperation<?>> resumeOpera = new LinkedHashMap<Integer, ResumeOperation<?>>();


    /**
     * hasPause and lastPauseTime let onResume call onResumeFromPause only after a pause longer
     * than one second.
     */
    private boolean hasPause = false;

    private long lastPauseTime = 0;

    /**
     * Maps 0 to portrait, 1 to landscape and 2 to unspecified, setting keepProperties for those;
     * any other flag leaves orientation alone with keepProperties false. Every flag is still
     * stored in screen_set and AppSettings, and the method always returns false.
     */
    protected boolean setScreen(int flag) {
        keepProperties = false;

        switch (flag) {
            case 0:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                keepProperties = true;
                break;
            case 1:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                keepProperties = true;
                break;
            case 2:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                keepProperties = true;
                break;
            default:
                break;
        }
        this.screen_set = flag;
        AppSettings.getInstance().setScreenSet(flag);

        return false;
    }

    /**
     * Marks the app as left. The body runs only when the flag is not already FROM_OTHER, so calls
     * from onPause, finish and screen-off do the work once until savePreferences runs again. It
     * copies a ringing call seen by the listener into isPhoneCallIn, calls cleanEyestrain, then
     * schedules the repeat reminder unless system push is disabled.
     */
    public void resetPreferences() {
        LogUtil.info("$$ **** resetPreferences ****");
        if (mIsFromOtherApplication != FROM_OTHER) {
            mIsFromOtherApplication = FROM_OTHER;
            // Created lazily because this can be reached from finish or the screen-off receiver
            // before onResume has made the listener.
            if (phoneListeren == null) phoneListeren = new PhoneCallListener(this);
            if (phoneListeren.isInCall()) isPhoneCallIn = true;
            cleanEyestrain();

            // 建立定时提醒
            if (!AdaptConfig.getInstance().isNoSysPushEnabled()) {
                // A NullPointerException from scheduling is printed and swallowed so the leave
                // handling still completes.
                try {
                    RepeatNotificationScheduler.scheduleRepeat();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 结束护眼宝停
    protected void cleanEyestrain() {

    }

    /**
     * Marks the app as in use again; onResume cancels the repeat reminder right after calling it.
     */
    public void savePreferences() {
        LogUtil.info("$$ **** savePreferences ****");
        isCreated = false;
        mIsFromOtherApplication = FROM_APP;
    }

    /**
     * 添加书签
     */
    protected int addBookmark(final String bookid, final String name, final long startPos, final float percent,
                              final int totalSize) {
        int addSuccess = ADD_BOOKMARK_FAIL;
        ReadRecordDatabase rrDao = DatabaseManager.getReadRecordDb();
        try {
            ItemData item = new ItemData();
            item.setLastModified(startPos);// 起始位置
            item.setLabel(name);
            item.setScore((int) (percent * 100));// 百分比
            item.setTimestamp(System.currentTimeMillis());// 最后修改时间
            item.setRank(totalSize);// 自定义大小，仅用于查重
            item.setCount(totalSize);// 自定义大小
            item.setAuthor(bookid);
            // The duplicate test uses only bookid and totalSize, so a different name or startPos
            // at the same size still counts as existing.
            if (!rrDao.isBookmarkAbsent(bookid, totalSize)) {
                // 书签已经存在
                ToastUtil.showAt(R.string.textBrowser_label_bookMarkExistAlready, Gravity.CENTER, Toast.LENGTH_SHORT);
                return ADD_BOOKMARK_NONE;
            }
            boolean add = rrDao.insertBookmark(item);
            if (add) {
                ToastUtil.showAt(R.string.textBrowser_label_addSuccess, Gravity.CENTER, Toast.LENGTH_SHORT);
                // 添加成功
                addSuccess = ADD_BOOKMARK_SUCCESS;
            } else {
                ToastUtil.showAt(R.string.textBrowser_label_addFail, Gravity.CENTER, Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return addSuccess;
    }

    /**
     * 添加书签
     */
    protected int addBookmark(final String bookid, final String name, final long startPos, final float percent,
                              final int totalSize, final int rang) {
        int addSuccess = ADD_BOOKMARK_FAIL;
        ReadRecordDatabase rrDao = DatabaseManager.getReadRecordDb();
        try {
            ItemData item = new ItemData();
            item.setLastModified(startPos);// 起始位置
            item.setLabel(name);
            item.setScore((int) (percent * 100));// 百分比
            item.setTimestamp(System.currentTimeMillis());// 最后修改时间
            item.setRank(totalSize);// 自定义大小，仅用于查重
            item.setCount(totalSize);// 自定义大小
            item.setIndex(rang);
            item.setAuthor(bookid);
            if (!rrDao.isBookmarkAbsent(bookid, totalSize)) {
                // 书签已经存在
                ToastUtil.showAt(R.string.textBrowser_label_bookMarkExistAlready, Gravity.CENTER, Toast.LENGTH_SHORT);
                return ADD_BOOKMARK_NONE;
            }
            boolean add = rrDao.insertBookmark(item);
            if (add) {
                ToastUtil.showAt(R.string.textBrowser_label_addSuccess, Gravity.CENTER, Toast.LENGTH_SHORT);
                // 添加成功
                addSuccess = ADD_BOOKMARK_SUCCESS;
            } else {
                ToastUtil.showAt(R.string.textBrowser_label_addFail, Gravity.CENTER, Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return addSuccess;
    }

    /**
     * Passes null as the second argument of deleteBookmark; returns false when deletion reports
     * false or throws.
     */
    protected boolean delectBookMark(final String bookId, final int bookType, final String helpId, final long indexId,
                                     int totalSize, final int pageIndex) {
        ReadRecordDatabase btDao = DatabaseManager.getReadRecordDb();
        // 书签是否被删除成功
        boolean delete = false;
        try {
            // 删除成功
            delete = btDao.deleteBookmark(bookId, null, bookType, helpId, indexId, totalSize, pageIndex);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return delete;
    }

    /**
     * Returns false both when no bookmark matches and when the lookup throws.
     */
    protected boolean hasBookMark(final String bookId, final long indexId, final int totalSize) {
        ReadRecordDatabase btDao = DatabaseManager.getReadRecordDb();
        // 书签是否已经添加标志
        boolean hasAdd = false;
        try {
            // 已经添加
            hasAdd = btDao.hasBookmark(bookId, indexId, totalSize);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return hasAdd;
    }

    /**
     * Shows a dialog with an input box. On confirm, trimmed non-empty text is passed as the
     * bookmark name to the five-argument addBookmark. The callback gets onSuccess(1) for SUCCESS
     * and onFail for FAIL; a duplicate (NONE) and blank input reach neither.
     */
    protected void showAddBookmarkView(final String bookid, String txtContent, final long startPos, final float percent,
                                       final int totalSize, final NdbCallback<Integer> ndbCallback) {
        final EditText input;
        ActionDialogBuilder builder = new ActionDialogBuilder(this);
        builder.setTitle(R.string.add_book_mark);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(AppUtil.dpToPxInt(5), AppUtil.dpToPxInt(10), AppUtil.dpToPxInt(5), AppUtil.dpToPxInt(10));
        input = new EditText(this);
        input.setBackgroundResource(R.drawable.search_word);
        input.setTextColor(getResources().getColor(R.color.common_red));
        input.setTextSize(18);
        input.setGravity(Gravity.CENTER);
        input.setMaxLines(3);

        layout.addView(input);
        builder.setView(layout);
        builder.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                String catalog = input.getText().toString().trim();
                if (catalog.length() != 0) {
                    int addSuccess = addBookmark(bookid, catalog, startPos, percent, totalSize);
                    if (ndbCallback != null) {
                        if (addSuccess == ADD_BOOKMARK_SUCCESS) {
                            ndbCallback.onSuccess(addSuccess);
                        } else if (addSuccess == ADD_BOOKMARK_FAIL) {
                            ndbCallback.onFail();
                        }
                    }
                }
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //入口统计
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });

        builder.show();
        // The initial text is set after show, and the cursor is moved to its end.
        if (!TextUtils.isEmpty(txtContent)) {
            input.setText(txtContent);
            if (txtContent.length() != 0) input.setSelection(txtContent.length());
        }
    }

    /**
     * Same dialog with no result callback.
     */
    protected void showAddBookmarkView(final String bookid, String txtContent, final long startPos, final float percent,
                                       final int totalSize) {
        showAddBookmarkView(bookid, txtContent, startPos, percent, totalSize, null);
    }

    /**
     * Hook for subclasses, called by onResume only after a pause longer than one second.
     */
    protected void onResumeFromPause() {
    }

    /**
     * Hook called by PhoneCallListener when the phone starts ringing; onCallEnd is called when the
     * call state returns to idle.
     */
    protected void onCallIn() {
    }

    protected void onCallEnd() {
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause so isEnable() already reports false during the rest of
        // pause handling.
        isEnable = false;
        super.onPause();
        try {
            // The first hideWaiting runs for every type with errors printed; the second runs again
            // only for types other than bookshelf and epub_download.
            this.hideWaiting();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Recorded for onResume's one-second check.
        hasPause = true;
        lastPauseTime = System.currentTimeMillis();
        Analytics.onActivityPause(this);
        if (this.getActivityType() != ContentType.bookshelf && this.getActivityType() != ContentType.epub_download) {
            this.hideWaiting();
        }
        // Stops call-state callbacks; onResume starts them again with LISTEN_CALL_STATE.
        DeviceUtils.listenPhoneState(this, phoneListeren, PhoneStateListener.LISTEN_NONE);// 停止监听
        // Before KitKat resumeOrgSet runs at once; otherwise it goes through the two-argument
        // runOnUiThread with 500.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            resumeOrgSet(isbind);
        } else {
            // isbind is copied first because the block below sets the field to false before the
            // runnable can read it.
            final boolean bound = isbind;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resumeOrgSet(bound);
                }
            }, 500);
        }
        // Undoes the binding and receiver registration from onResume, only when onResume made
        // them.
        if (isbind) {
            isbind = false;
            unbindService(conn);
            unregisterReceiver(mBatInfoReceiver);
        }

        if (!isChildActivity()) {

        }
    }

    /**
     * Calls resetPreferences when the app is not in the foreground, when AppUtil reports that a
     * reset is needed, or when a ringing call was seen. Power settings are restored only when the
     * service had been bound and the app is in the background.
     */
    private void resumeOrgSet(boolean bound) {
        if (phoneListeren == null) phoneListeren = new PhoneCallListener(this);
        if (!ActivityStack.isForeground() || AppUtil.needResetPreferences() || phoneListeren.isInCall()) {
            resetPreferences();
        }
        if (bound && !ActivityStack.isForeground()) {
            SavePower.getInstance().restore(this, true, false);
        }
    }

    /**
     * Holds the activity through a WeakReference so the registered listener does not keep it
     * reachable; every callback checks that the reference still resolves. inCall becomes true only
     * on RINGING and is cleared only by resetCall, which onResume calls; IDLE and OFFHOOK leave it
     * set.
     */
    public static class PhoneCallListener extends PhoneStateListener {

        private WeakReference<BaseActivity> activityRef;
        private boolean inCall = false;

        public PhoneCallListener(BaseActivity activity) {
            activityRef = new WeakReference<BaseActivity>(activity);
        }

        public boolean isInCall() {
            return inCall;
        }

        public void resetCall() {
            inCall = false;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (activityRef != null && activityRef.get() != null) activityRef.get().onCallEnd();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    inCall = true;
                    if (activityRef != null && activityRef.get() != null) activityRef.get().onCallIn();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 判断当前页面是否为子页面
     */
    public boolean isChildActivity() {
        // True when this activity is hosted inside a parent activity such as an activity group.
        return getParent() != null;
    }

    public boolean canClickBack() {
        return canClickBack(click_interval_time);
    }

    /**
     * Returns true only if an earlier click was recorded and more than interval ms have passed.
     * lastClickTime is updated even when the click is rejected: with a 300 ms window, clicks at
     * 1000, 1250 and 1600 give false, false (250 ms) and true (350 ms after 1250). onResume also
     * resets the time, so a click within the window after resume is rejected.
     */
    public boolean canClickBack(long interval) {
        long now = System.currentTimeMillis();
        boolean can = (lastClickTime > 0 && now - lastClickTime > interval);
        // 防止因为缓慢双击而导致能够连续点击的情况
        lastClickTime = now;
        return can;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isPhoneCallIn = false;
        mContext = this;
        super.onCreate(savedInstanceState);
        SystemUtil.setup(this);
        // Forces font scale 1 so the system font-size setting does not scale this app's text.
        requestDefaultScaledDensity();

        isCreated = true;

        if (getActivityType() == ContentType.view_image)
            AppSettings.initImageViewMode();
        // Restores the power-save mode set from the "systemSet" key written by
        // onSaveInstanceState; without saved state SavePower.getModeSet is called instead.
        if (savedInstanceState != null) {
            SavePower.setModeSet((ModeSet) savedInstanceState.getParcelable("systemSet"));
        } else
            SavePower.getModeSet();// 自定义省电设置
        registScreenChangeReceiver();
        // For the text, magazine, comic and online cartoon reader types, the text_view activity
        // found in the stack is finished when it is not this one.
        if (ContentType.text_view.equals(getActivityType()) || ContentType.magazine.equals(getActivityType()) || ContentType.magazine_online.equals(getActivityType()) || ContentType.comic.equals(getActivityType()) || ContentType.cartoon_online.equals(getActivityType())) {
            BaseActivity textActivity = ActivityStack.getInstance().findActivity(new ActivityFilter() {
                @Override
                public boolean accept(BaseActivity activity) {
                    return !(activity == null || activity.getActivityType() != ContentType.text_view);
                }
            });
            if (textActivity != null && textActivity != this) {
                textActivity.finish();
            }
        }
        resetTextTempState();
        enterAnimation();
        try {
            // requestWindowFeature throws once content has been added, so a failure here is
            // ignored.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Throwable e) {
        }
    }

    /**
     * Clears TextViewerActivity.textTempState when a text_view activity is in the stack and this
     * activity is not a TextViewerActivity; with no text reader in the stack it does nothing.
     */
    private void resetTextTempState() {
        BaseActivity textActivity = ActivityStack.getInstance().findActivity(new ActivityFilter() {
            @Override
            public boolean accept(BaseActivity activity) {
                return !(activity == null || activity.getActivityType() != ContentType.text_view);
            }
        });
        if (textActivity == null) return;
        if (this instanceof TextViewerActivity) return;
        TextViewerActivity.textTempState = null;
    }

    @Override
    protected void onDestroy() {
        // The map is cleared and then nulled, so appendResumeEvent after this point catches the
        // resulting NullPointerException.
        resumeOpera.clear();
        resumeOpera = null;
        unregistScreenChangeReceiver();
        super.onDestroy();
        // Removes this activity from ActivityStack, and calls ActivityReleaser.release unless
        // setScreen set keepProperties.
        AppSettings.getInstance().release();
        ActivityStack.getInstance().removeActivity(this);

        if (!keepProperties)
            ActivityReleaser.release(this);
    }

    @Override
    public void finish() {
        // A child of a Changdu parent that ActivityGroupManager manages, except BookStoreActivity,
        // is handed to the group, and super.finish and the exit animation are skipped. Otherwise,
        // when supposeExitChangdu reports the app is being left, the browser flag is cleared, the
        // ad updater stops and preferences are reset before finishing.
        if (getParent() != null && getParent() instanceof Changdu && ActivityGroupManager.isManaged(this) && !(this instanceof BookStoreActivity)) {
            ActivityGroupManager.finishChild(this);
        } else {
            if (supposeExitChangdu()) {
                BaseActivity.isFromBrowser = false;
                AdResourceUpdater.stop();

                resetPreferences();
            }
            super.finish();
            exitAnimation();
        }
        LogUtil.debug("$$  finish activity: " + this.getClass().getSimpleName());
    }

    /**
     * 强制finish当前的Activity，不论是否是在ActivityGroup中
     */
    public void finishBySuper() {
        // Skips the group delegation, exit cleanup and exit animation that finish() adds.
        super.finish();
    }

    @Override
    public void reloadData() {

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private class FlagHolder {
        public boolean flag;

        public FlagHolder(boolean f) {
            flag = f;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: a pause at 10000 ms followed by a resume at 10800 ms skips the hook, while a
        // resume at 11500 ms calls it. hasPause is not cleared here, so each later resume after a
        // gap over one second calls it again.
        if (hasPause && (System.currentTimeMillis() - lastPauseTime) > 1000) onResumeFromPause();
        // Resetting the click time makes canClickBack return false for a click within the window
        // right after resume.
        lastClickTime = System.currentTimeMillis();
        Analytics.onActivityResume(this);

        // Every queued operation runs onResume in insertion order and is removed once isDone
        // reports true; removal goes through the iterator. Callbacks must not call
        // appendResumeEvent or removeResumeEvent during this loop, since that changes the map
        // while it is being iterated.
        Iterator<Map.Entry<Integer, ResumeOperation<?>>> iter = resumeOpera.entrySet().iterator();
        // 循环走
        while (iter.hasNext()) {
            Map.Entry<Integer, ResumeOperation<?>> entry = iter.next();
            ResumeOperation op = entry.getValue();
            op.onResume(op.value);
            if (op.isDone(op.value)) iter.remove();
        }

        isEnable = true;
        ActivityStack.getInstance().setTopActivity(this);
        // The ringing flag is cleared on every resume so only calls during this visible period
        // count; listening restarts here.
        if (phoneListeren == null) phoneListeren = new PhoneCallListener(this);
        phoneListeren.resetCall();
        isPhoneCallIn = false;
        DeviceUtils.listenPhoneState(this, phoneListeren, PhoneStateListener.LISTEN_CALL_STATE);
        // Saves preferences when returning from outside the app or when this is the main activity
        // with a create count of 1, then cancels the reminder that resetPreferences scheduled.
        if ((isMainActivity() && mainCreateCount == 1) || mIsFromOtherApplication != FROM_APP)
            savePreferences();
        // 取消定时提醒
        RepeatNotificationScheduler.cancelRepeat();

        if (getActivityType() == ContentType.view_image)
            AppSettings.initImageViewMode();
        if (null == settingContent)
            settingContent = AppSettings.getInstance();
        if (AppConfig.DEBUG) {
            LogUtil.debug("=============================" + this.toString());
        }
        LogUtil.debug("$$  *** is battery low: " + (this.settingContent.getPowerMode() == SavePower.POWER_MODE_SAVE));
        // In power-save mode the current mode is applied. Only a SuperViewerActivity, when the
        // power service is not disabled, also registers the battery receiver and binds
        // ModeSetService; isbind is set first so onPause undoes both.
        if (this.settingContent.getPowerMode() == SavePower.POWER_MODE_SAVE) {
            SavePower.getInstance().applyMode(this, SavePower.getInstance().getMode());
            if (!AppSettings.getInstance().isPowerServiceDisabled() && this instanceof SuperViewerActivity) {
                Intent service = new Intent(this, ModeSetService.class);
                isbind = true;
                registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                bindService(service, conn, Context.BIND_AUTO_CREATE);
            }

        }
        //对状态栏沉浸适配
        if (this instanceof NavigationBarAware && ((NavigationBarAware) this).isImmersive()) {
            NavigationBarUtil.apply(this.getWindow());
        }

        if (!isChildActivity()) {

        }
    }

    /**
     * 更新电池余量
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
            // A missing level extra reads as 0 and is treated as low. Example: readings of 15, 15,
            // 25 and 15 give one onBatteryLow call and tip, nothing, onBatteryNormal, then
            // nothing, because batteryRemain stays at 1. Every reading at 20 or above calls
            // onBatteryNormal, and its errors are ignored.
            int level = intent.getIntExtra("level", 0);
            if (level < 20) {
                if (batteryRemain == 0) {
                    batteryRemain++;
                    SavePower.getInstance().onBatteryLow();
                    ToastUtil.showTip(R.string.set_lowPower);
                }
            } else {
                try {
                    SavePower.getInstance().onBatteryNormal();
                } catch (Exception e) {

                }
            }
        }
    };

    protected ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // settingService is set only after binding completes, so it stays null until then.
            settingService = SettingService.SettingServiceStub.asInterface(service);
            try {
                // Registers the callback object so service-side setting changes reach
                // onSettingChanged.
                settingService.registerCallback(client);
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            try {
                // The callback is unregistered only when this is the main activity; errors are
                // logged.
                if (isMainActivity()) settingService.unregisterCallback();
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        }
    };

    /**
     * Local callback object; asBinder returns null. onSettingChanged moves onto the UI thread
     * before reapplying power settings.
     */
    private SettingServiceCallback client = new SettingServiceCallback() {

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onSettingChanged() throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doBaseHandle();
                }
            });
        }
    };

    // 服务通知后重新应用省电设置
    private void doBaseHandle() {
        SavePower.getInstance().refresh();
        SavePower.getInstance().applySetting(this);
    }

    /**
     * Registers the battery receiver without setting isbind, so onPause's cleanup does not
     * unregister this registration; registration errors are ignored.
     */
    public void startBatteryListener() {
        try {
            registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception e) {
        }
    }

    /**
     * Returns the parent for a child activity, otherwise this.
     */
    public Activity getParentOrSelfActivity() {
        return isChildActivity() ? getParent() : this;
    }

    /* 判断当前Activity是否在一个ChangduActivityGroup里 */
    public boolean isInChangduActivityGroup() {
        return isInChangduActivityGroup(getParent());
    }

    /* 判断一个特定的Activity是否在一个ChangduActivityGroup里 */
    public boolean isInChangduActivityGroup(Activity activity) {
        // True only for a non-null Changdu instance.
        return !(activity == null || !(activity instanceof Changdu));
    }

    /**
     * Generic wrapper so callers get a typed view without a cast.
     */
    public <T extends View> T find(int id) {
        return findViewById(id);
    }

    /**
     * BookShelfActivity is the only class treated as the main activity.
     */
    public boolean isMainActivity() {
        return this instanceof BookShelfActivity;
    }

    /**
     * 当前是否为栈中最后一个页面，且书架不在栈中
     */
    public boolean supposeExitChangdu() {
        return !(ActivityStack.getInstance().getSize() > 1 || ActivityStack.getInstance().hasActivity(new ActivityFilter() {
            @Override
            public boolean accept(BaseActivity activity) {
                return !(activity == null || activity.getActivityType() != ContentType.bookshelf);
            }
        })) && !isMainActivity();
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void showMessage(String message) {
        ToastUtil.showText(message);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    /**
     * 将字体缩放比例固定为默认值
     */
    protected final void requestDefaultScaledDensity() {
        Resources res = getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.fontScale = 1f;
        try {
            res.updateConfiguration(config, res.getDisplayMetrics());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the static value, so it is the same for every activity.
     */
    public int getSystemScreenLight() {
        return systemScreenLight;
    }

    public void setSystemScreenLight(int systemScreenLight) {
        BaseActivity.systemScreenLight = systemScreenLight;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under "systemSet" so onCreate can restore it after recreation.
        ModeSet info = SavePower.getModeSet();
        outState.putParcelable("systemSet", info);
        super.onSaveInstanceState(outState);
    }

    /**
     * 加载书籍封面
     */
    private void updateCover(File ndlFile, File book) {
        BookDao bookDao = DatabaseManager.getBookDao();
        if (bookDao != null) {
            bookDao.setCover("", book.getAbsolutePath());
            BookShelfItem item = new BookShelfItem();
            bookDao.readItem(ndlFile.getAbsolutePath(), item);
            bookDao.saveItem(item, book.getAbsolutePath(), true);
        }
    }

    /**
     * 删除NDL文件
     */
    private void deleteNdlBook(File book) {
        // Deletes the ndl file through BookPathUtil, which receives both the read-record and
        // reading databases.
        BookPathUtil.deleteBook(book, DatabaseManager.getReadRecordDb(), DatabaseManager.getReadingDb());
    }

    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON; does nothing when there is no window.
     */
    protected final void requestScreenOn(boolean keepOn) {
        Window window = null;
        if (keepOn) {
            window = this.getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } else {
            window = this.getWindow();
            if (window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    @Override
    protected boolean finishSpecify() {
        return false;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Subclasses return their own type; the type picks branches in onCreate, onPause, finish and
     * the stack filters.
     */
    public ContentType getActivityType() {
        return ContentType.other;
    }

    /** The skin (theme) changed; pages redraw their skinned parts. */
    public void onSkinChanged(boolean dataChanged) {
    }

    @Override
    public void showErrorMessage(int resId) {
        // Shows the error through NetErrorTip using the resource id.
        NetErrorTip.showErrorTip(resId);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; failures are logged and not thrown.
     */
    public void registScreenChangeReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            BaseActivity.this.registerReceiver(screenChangeReceiver, filter);
        } catch (Throwable e) {
            LogUtil.logThrowable(e);
        }
    }

    public void unregistScreenChangeReceiver() {
        try {
            // An unregister that fails, such as for a receiver that was never registered, is
            // logged through the catch.
            BaseActivity.this.unregisterReceiver(screenChangeReceiver);
        } catch (Throwable e) {
            LogUtil.logThrowable(e);
        }
    }

    private final BroadcastReceiver screenChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PushAutoTrackHelper.onBroadcastReceiver(this, context,intent);
            String action = intent.getAction();
            // Screen off counts as leaving the app, and screen on as returning while the flag is
            // not FROM_APP. An off then on pair moves the flag to FROM_OTHER and back to FROM_APP.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                resetPreferences();
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                if (mIsFromOtherApplication != FROM_APP)
                    savePreferences();
            }
        }
    };

    /**
     * Picks the suffix from the file path: ".umd" gives "umd", ".epub" gives "epub", any other
     * ending gives null, which makes the three-argument version show the suffix error toast. A
     * null download shows only the download-end toast. The dialog is always requested.
     */
    public void onDownloadComplete_book(DownloadData downloadData) {
        if (downloadData != null) {
            String suffix = null;
            if (downloadData.getFilePath().endsWith(".umd")) {
                suffix = "umd";
            } else if (downloadData.getFilePath().endsWith("." + BaseActivity.EPUB_SUFFIX)) {
                suffix = BaseActivity.EPUB_SUFFIX;
            }
            onDownloadComplete_book(downloadData, suffix, true);
        } else {
            ToastUtil.show(R.string.title_download_end);
        }
    }

    /**
     * Same suffix selection as the one-argument version, with the caller choosing whether the
     * dialog is shown.
     */
    public void onDownloadComplete_book(DownloadData downloadData, boolean showDialog) {
        if (downloadData != null) {
            String suffix = null;
            if (downloadData.getFilePath().endsWith(".umd")) {
                suffix = "umd";
            } else if (downloadData.getFilePath().endsWith("." + BaseActivity.EPUB_SUFFIX)) {
                suffix = BaseActivity.EPUB_SUFFIX;
            }
            onDownloadComplete_book(downloadData, suffix, showDialog);
        } else {
            ToastUtil.show(R.string.title_download_end);
        }
    }

    /**
     * Shows the download-complete dialog without any ndl handling. Confirm opens the downloaded
     * file and then finishes the first stack activity whose type is outside the excluded list.
     * Cancel asks the bookshelf to refresh when this activity is BookShelfActivity.
     */
    public void onDownloadComplete(DownloadData downloadData) {
        if (downloadData != null) {
            // 下载完成
            ActionDialogBuilder builder = new ActionDialogBuilder(this);
            builder.setTitle(R.string.title_download_end);

            ScrollView sv = new ScrollView(this);
            TextView tv = new TextView(this);

            tv.setTextColor(getResources().getColor(R.color.common_black));
            tv.setTextSize(20);
            tv.setPadding(10, 10, 10, 10);
            tv.setText(DownloadManager.getCompleteText(downloadData.getName(), downloadData.getType()));
            tv.setScrollContainer(true);
            sv.addView(tv);
            builder.setView(sv);
            builder.setPositiveButton(R.string.btn_yes_download_end, new DialogInterface.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    if (downloadData != null) {
                        String path = downloadData.getFilePath();
                        FileBrowserManager.getInstance(BaseActivity.this).openFile(new File(path));

                        // 退出
                        BaseActivity activity = ActivityStack.getInstance().findActivity(new ActivityFilter() {
                            @Override
                            public boolean accept(BaseActivity activity) {
                                ContentType type = activity.getActivityType();
                                return !(ContentType.info_browser.equals(type) || ContentType.other.equals(type) || ContentType.typeface.equals(type)
                                        || ContentType.download_panel.equals(type) || ContentType.synchro_dialog.equals(type) || ContentType.synchro_shelf.equals(type)
                                        || ContentType.bookshelf.equals(type) || ContentType.bookshop.equals(type));
                            }
                        });
                        if (AppUtil.isValid(activity))
                            activity.finish();
                    }
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });
            builder.setNegativeButton(R.string.btn_no_download_end, new DialogInterface.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    BaseActivity mBaseActivity = BaseActivity.this;
                    if (mBaseActivity != null && mBaseActivity instanceof BookShelfActivity) {
                        ((BookShelfActivity) mBaseActivity).sendRefreshMessage();
                    }
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });

            builder.show();
        } else {
            ToastUtil.show(R.string.title_download_end);
        }
    }

    /**
     * With a known suffix, an ndl sibling file that exists is folded into the book. The shelf item
     * and cover move to the book only when a reading record exists for the download id and the
     * book file exists. The ndl's dat file is renamed to the book's dat path, then the ndl is
     * deleted. The dialog follows when showDialog is true.
     */
    public void onDownloadComplete_book(DownloadData downloadData, final String suffix, boolean showDialog) {
        if (suffix != null) {
            ReadingDatabase dao = DatabaseManager.getReadingDb();
            // The suffix is treated as a regular expression and only a match at the end of the
            // path is replaced, so the sibling file is found by swapping the extension: "/books/a.epub"
            // becomes "/books/a.ndl".
            String ndlPathString = downloadData.getFilePath().replaceAll(suffix + "$", "ndl");
            File ndlFile = new File(ndlPathString);
            File book = new File(downloadData.getFilePath());
            if (ndlFile.exists()) {
                // 修改书架显示封面
                if ((dao.findRecord(downloadData.getId()) != null) && book.exists()) {
                    updateCover(ndlFile, book);
                }
                // 处理书籍和它相对应的dat文件
                String ndlDatPathString = BookPathUtil.getDatPath(ndlPathString);
                String bookDatPathString = BookPathUtil.getDatPath(downloadData.getFilePath());
                // The rename runs only when the ndl dat path is non-null and the file exists.
                if (ndlDatPathString != null && new File(ndlDatPathString).exists()) {
                    new File(ndlDatPathString).renameTo(new File(bookDatPathString));
                }
                // 删除NDL文件
                deleteNdlBook(ndlFile);
            }
            if (showDialog) {
                // 下载完成
                ActionDialogBuilder builder = new ActionDialogBuilder(this);
                builder.setTitle(R.string.title_download_end);

                ScrollView sv = new ScrollView(this);
                TextView tv = new TextView(this);

                tv.setTextColor(getResources().getColor(R.color.common_black));
                tv.setTextSize(20);
                tv.setPadding(10, 10, 10, 10);
                tv.setText(DownloadManager.getCompleteText(downloadData.getName(), downloadData.getType()));
                tv.setScrollContainer(true);
                sv.addView(tv);
                builder.setView(sv);
                // Same confirm action as onDownloadComplete: open the book, then finish the first
                // accepted stack activity.
                builder.setPositiveButton(R.string.btn_yes_download_end, new DialogInterface.OnClickListener() {

                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        if (downloadData != null) {
                            String path = downloadData.getFilePath();
                            FileBrowserManager.getInstance(BaseActivity.this).openFile(new File(path));

                            // 退出
                            BaseActivity activity = ActivityStack.getInstance().findActivity(new ActivityFilter() {
                                @Override
                                public boolean accept(BaseActivity activity) {
                                    ContentType type = activity.getActivityType();
                                    return !(ContentType.info_browser.equals(type) || ContentType.other.equals(type) || ContentType.typeface.equals(type)
                                            || ContentType.download_panel.equals(type) || ContentType.synchro_dialog.equals(type)
                                            || ContentType.synchro_shelf.equals(type) || ContentType.bookshelf.equals(type) || ContentType.bookshop.equals(type));
                                }
                            });
                            if (AppUtil.isValid(activity))
                                activity.finish();
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
                // Same cancel action as onDownloadComplete: dismiss, then refresh the shelf when
                // this is BookShelfActivity.
                builder.setNegativeButton(R.string.btn_no_download_end, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        BaseActivity mBaseActivity = BaseActivity.this;
                        if (mBaseActivity != null && mBaseActivity instanceof BookShelfActivity) {
                            ((BookShelfActivity) mBaseActivity).sendRefreshMessage();
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });

                builder.show();
            }
        } else {
            ToastUtil.show(R.string.download_suffix_error);
        }
    }

    /**
     * Stores the operation under id, replacing any entry with the same id, then calls onRegister
     * with its value. onRegister still runs when the put fails after onDestroy; a null operation
     * is ignored.
     */
    public void appendResumeEvent(int id, ResumeOperation operation) {
        if (operation != null) {
            try {
                resumeOpera.put(id, operation);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            operation.onRegister(operation.value);
        }
    }

    public void removeResumeEvent(int id) {
        resumeOpera.remove(id);
    }

    /**
     * Removes by the operation's hashCode, so it matches only an entry whose id was that hash; one
     * appended with id 7 stays unless its hashCode is 7.
     */
    public void removeResumeEvent(ResumeOperation operation) {
        removeResumeEvent(operation.hashCode());
    }

    /**
     * This is work deferred to onResume. onRegister runs once when the operation is added,
     * onResume runs on every resume while it stays in the map, and isDone is checked after each
     * onResume call.
     */
    public static abstract class ResumeOperation<T> {
        /**
         * The same value object is passed to onRegister, onResume and isDone on every call.
         */
        public T value;

        public ResumeOperation(T info) {
            this.value = info;
        }

        public abstract void onRegister(T value);

        public abstract void onResume(T value);

        public abstract boolean isDone(T value);
    }

    @Override
    public final void executeNdAction(String data) {
        // Passes the action string to ActionRouter with this activity as the host; final, so
        // subclasses cannot change the routing.
        ActionRouter.getInstance().execute(this, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
