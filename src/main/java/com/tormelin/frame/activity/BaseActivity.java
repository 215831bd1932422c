/*
 * Base activity that adds app-wide behavior to AppCompatActivity. It wraps its context with the
 * app locale and, by default, with dynamically loaded resources. It catches failures from key and
 * touch dispatch, back presses, activity starts and receiver calls. It also adds fling-to-exit, a
 * waiting dialog, a loading view, foreground dimming, permission requests and track-position
 * extras. onCreate builds the helpers that later methods null-check. The waiting methods share
 * hasStartAllWaiting, isInteruptOperation and the pending-runnable fields, so showWaitingAll
 * blocks every other waiting show and hideWaiting until hideWaitingAll. Subclasses tune behavior
 * through the protected hooks at the end.
 */
package com.tormelin.frame.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.tormelin.AlphaSettable;
import com.tormelin.PermissionCallback;
import com.tormelin.PermissionHelper;
import com.tormelin.PermissionRequester;
import com.tormelin.MessageAgentHolder;
import com.tormelin.advertise.AdvertiseLoader;
import com.tormelin.analytics.AnalyticsEvent;
import com.tormelin.changdulib.LocaleManager;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.ActivityTracker;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.frame.R;
import com.tormelin.frame.ResourceChangeNotifier;
import com.tormelin.frameutil.ActionRouter;
import com.tormelin.frameutil.ActivityUtil;
import com.tormelin.frameutil.FlingExitDetector;
import com.tormelin.frameutil.WaitingDialog;
import com.tormelin.resource.dynamic.DynamicResourceManager;
import com.tormelin.widgets.loading.LoadingView;
import com.tormelin.widgets.loading.LoadingViewHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity implements AlphaSettable, PermissionRequester,
        ResourceChangeNotifier.ResourceChangeListener {

    /**
     * Boolean intent extra read by isHideNavigationBar; when it is absent the result is false.
     */
    public static final String PARAM_HIDE_NAVIGATION_BAR = "PARAM_HIDE_NAVIGATION_BAR";

    /**
     * Extra keys that startActivityForResult copies from this activity's own launch intent into
     * each intent it starts, unless the new intent already has them. The list starts empty here.
     */
    public static final List<String> PUBLIC_PARAMS = new ArrayList<>();

    private FlingExitDetector flingExitDetector;
    private LoadingViewHelper loadingViewHelper;
    private ActivityAlphaController activityAlphaController;
    private AnalyticsEvent trackPositionHelper;
    private WaitingDialog waiting;
    PermissionHelper requester;
    /**
     * Set in onPause and cleared in onResume; showWaiting(int, long) does nothing while it is
     * true.
     */
    boolean isPause;
    /**
     * Forwards a detected fling to onFlingExitExcute, so subclasses can change the exit by
     * overriding it or its hooks.
     */
    private FlingExitDetector.FlingExitListener callBack = new FlingExitDetector.FlingExitListener() {
        @Override
        public boolean onFlingExit() {
            return onFlingExitExcute();
        }
    };

    /**
     * While true, every showWaiting variant, showWaitingMsg and hideWaiting return at once; only
     * hideWaitingAll clears it.
     */
    private boolean hasStartAllWaiting = false;
    /**
     * While true, dispatchKeyEvent and dispatchTouchEvent consume all input. It is set by
     * showWaiting(boolean, int, boolean) and cleared by hideWaiting.
     */
    protected boolean isInteruptOperation = false;
    private boolean isFilingExitEnable = true;
    /**
     * waitingRunnable is the delayed show posted on the decor view. waitingTask is the caller's
     * task, which must still run if that show is cancelled.
     */
    private Runnable waitingRunnable;
    private Runnable waitingTask;

    /**
     * 挂在队列中show
     *
     * @param makeSure
     */
    private void postWaiting(Runnable makeSure) {
        // A null task is ignored, so nothing is posted or run.
        if (makeSure == null) {
            return;
        }

        try {
            // On Android P and newer the show is posted 800 ms later on the decor view, so
            // hideWaiting can still cancel it. Older versions, or a failure while posting, run it
            // at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                View decorView = getWindow().getDecorView();
                waitingRunnable = makeSure;
                decorView.postDelayed(waitingRunnable, 800);
            } else {
                makeSure.run();
            }
        } catch (Throwable e) {
            makeSure.run();
        }
    }

    private void removeWaitingRunnable() {
        try {
            if (waitingRunnable != null) {
                getWindow().getDecorView().removeCallbacks(waitingRunnable);
                waitingRunnable = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Cancelling a pending show still runs the task it carried, so a cancelled wait never
        // drops the caller's work. The field is cleared before the run, so a reentrant call cannot
        // run the task twice.
        Runnable task = waitingTask;
        waitingTask = null;
        if (task != null) {
            task.run();
        }
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // setLocale exists from API 17 onward; the app locale replaces whatever locale the
        // override carries.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            overrideConfiguration.setLocale(LocaleManager.getAppLocale(BaseActivity.this));
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Locale wrapping comes first and the dynamic-resource wrapper goes around it. A null from
        // the dynamic wrapper falls back to the locale-wrapped context.
        newBase = LocaleManager.wrapContext(newBase);
        if (useDynamicResource()) {
            Context newBase1 = DynamicResourceManager.wrapContext(newBase);
            super.attachBaseContext(newBase1 == null ? newBase : newBase1);
        } else {
            super.attachBaseContext(newBase);
        }
    }

    public void disableFlingExit() {
        isFilingExitEnable = false;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // While an interrupting wait is shown, every key is consumed. An exception from normal
        // dispatch is logged and the event is reported as unhandled.
        if (isInteruptOperation) {
            return true;
        }
        try {
            return super.dispatchKeyEvent(event);
        } catch (Throwable e) {
            LogUtil.logError(e);
        }
        return false;
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        if (isInteruptOperation) {
            return true;
        }
        // The fling detector sees each touch before the views and may consume it, unless
        // disableFlingExit was called. This relies on onCreate having created the detector.
        if (isFilingExitEnable && flingExitDetector.onTouchEvent(event)) {
            return true;
        }
        try {
            return super.dispatchTouchEvent(event);
        } catch (Throwable e) {
            LogUtil.logError(e);
        }
        return false;
    }

    public void doBackPressEvent() {
        // Back here only ends a showWaitingAll wait; it does not finish the activity.
        if (hasStartAllWaiting) {
            hideWaitingAll();
        }
    }

    protected void enterAnimation() {
        overridePendingTransition(R.anim.in_from_right, R.anim.hold);
    }

    public void executeNdAction(String ndAction) {
        ActionRouter.getInstance()
                .execute(this, ndAction);
    }

    protected void exitAnimation() {
        overridePendingTransition(R.anim.hold, R.anim.out_to_right);
    }

    /**
     * A zero or negative delay finishes at once. Otherwise finish is posted on the decor view and
     * any error it throws is ignored. If postExecute finds no window, nothing is posted and the
     * activity is not finished.
     */
    public void finish(int delayTime) {
        if (delayTime <= 0) {
            finish();
            return;
        }

        postExecute(new Runnable() {
            @Override
            public void run() {
                try {
                    finish();
                } catch (Throwable e) {
                }
            }
        }, delayTime);
    }

    public LoadingView getLoadingView() {
        return loadingViewHelper;
    }

    private Resources wrapResource;

    /**
     * Resolved once and cached. It uses the dynamic resources of the application context, or the
     * platform resources when dynamic resources are off or the manager returns null.
     */
    public Resources getResources() {
        if (!useDynamicResource()) {
            return super.getResources();
        }
        if (wrapResource == null) {

            wrapResource = DynamicResourceManager.getResources(getBaseContext()
                    .getApplicationContext());
            if (wrapResource == null) {
                wrapResource = super.getResources();
            }
        }
        return wrapResource;
    }

    public WaitingDialog getWaiting() {
        // Created on first use and then reused, so every waiting method works on the same dialog.
        if (waiting == null) {
            waiting = new WaitingDialog(this);
        }
        return waiting;
    }

    public void hideLoadingView() {
        if (loadingViewHelper != null){
            loadingViewHelper.hide();
        }
    }

    /**
     * 隐藏进度条
     */
    public void hideWaiting() {
        // Ignored during showWaitingAll. Otherwise it cancels a pending delayed show, which still
        // runs that show's task. It then hides the dialog and accepts input again.
        if (hasStartAllWaiting) {
            return;
        }
        removeWaitingRunnable();
        getWaiting().hide();
        isInteruptOperation = false;
    }

    /**
     * 结束showWaitingAll并隐藏进度条
     */
    public void hideWaitingAll() {
        // The flag must be cleared first, or hideWaiting would return without hiding anything.
        hasStartAllWaiting = false;
        hideWaiting();
    }

    protected boolean isHideNavigationBar() {
        return getIntent().getBooleanExtra(PARAM_HIDE_NAVIGATION_BAR, false);
    }

    public boolean isWaiting() {
        return getWaiting().isShowing();
    }

    /**
     * Public entry that forwards to the protected onActivityResult, so other objects can deliver a
     * result to this activity.
     */
    public void onActivityResultStub(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        try {
            // A failure inside the platform's back handling is printed and swallowed, so it does
            // not crash the activity.
            super.onBackPressed();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Helpers are built after super.onCreate. Methods called earlier see null helpers and skip
        // their work through the null checks.
        loadingViewHelper = new LoadingViewHelper(this);

        trackPositionHelper = new AnalyticsEvent(this);

        activityAlphaController = new ActivityAlphaController(this);

        MessageAgentHolder.getMessageAgent().onAppStart(BaseActivity.this);

        flingExitDetector = new FlingExitDetector(this, callBack);
        // Both steps are hooks: subclasses can opt out of the translucent status bar, and the
        // action bar is hidden only on devices SmartBarUtils reports as having a smart bar.
        if (isUseTranslucentStatus()) {
            SmartBarUtils.setTranslucentStatus(this, true);
        }
        if (SmartBarUtils.hasSmartBar()) {
            SmartBarUtils.hideActionBarByActivity(this);
        }

        // Undone in onDestroy. While registered, a resource change reaches onResourceChange.
        ResourceChangeNotifier.addListener(this);
    }

    @Override
    protected void onDestroy() {
        // Releases the dialog, leaves the activity tracker, the ad loader and the resource
        // notifier, and destroys the loading view, all before super.onDestroy.
        getWaiting().release();
        ActivityTracker.getInstance()
                .remove(this);
        AdvertiseLoader.onActivityDestroyed(this);

        if (loadingViewHelper != null){
            loadingViewHelper.destroy();
        }

        ResourceChangeNotifier.removeListener(this);
        super.onDestroy();
    }

    public boolean onFlingExitExcute() {
        // Returns true whenever fling exit is wanted, even when finishSpecify reports that a
        // subclass handled the exit itself. When ActivityUtil.matches(this, 16) holds, finish is
        // delayed by 150 ms; otherwise it happens at once.
        if (isNeedExcuteFlingExit()) {
            if (!finishSpecify()) {
                if (ActivityUtil.matches(this, 16)) {
                    ActivityUtil.prepareExit(this);
                    finish(150);
                } else {
                    ActivityUtil.prepareExit(this);
                    finish();
                }

            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Inside a parent activity the back key is reported as unhandled here rather than going
        // through the default handling.
        if (getParent() != null && keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        isPause = true;
        super.onPause();
        try {
            // Pauses the shared drawable pullover; failures are printed and ignored, as in
            // onResume.
            DrawablePulloverHolder.getPullover().pause();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the helper created by requestPermission gets results here; requests forwarded to a
        // parent are answered by the parent.
        if (requester != null) {
            requester.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResourceChange() {
        // Only a top-level activity recreates itself on a resource change; an embedded child does
        // not.
        if (getParent() == null) {
            recreate();
        }
    }

    @Override
    protected void onResume() {
        isPause = false;
        if (trackPositionHelper != null)
            trackPositionHelper.onResume();
        super.onResume();
        try {
            DrawablePulloverHolder.getPullover().resume();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The status bar mode is refreshed on every resume by default. StatusBarAutoUpdate
        // activities get the refresh even when the hook returns false.
        if (shouldUpdateBarStatueAfterResume() || this instanceof StatusBarAutoUpdate) {
            updateStatueBarMode(isUseDarkStatueBarForDefault());
        }

    }

    protected boolean shouldUpdateBarStatueAfterResume() {
        return true;
    }

    protected void postExecute(Runnable runnable, int delayMillis) {
        // Without a window or decor view nothing is posted and the runnable never runs.
        if (getWindow() != null && getWindow().getDecorView() != null) {
            getWindow().getDecorView()
                    .postDelayed(runnable, delayMillis);
        }
    }

    /**
     * A failed registration is printed and returns null, the same value as when no sticky
     * broadcast matches.
     */
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {

        try {
            return super.registerReceiver(receiver, filter);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    public void reloadData() {
    }

    public void reportTrackPositionAbsolute(int position) {
        if (trackPositionHelper != null)
            trackPositionHelper.reportAbsolute(position);
    }

    public void reportTrackPositionRelative(int offset) {
        if (trackPositionHelper != null)
            trackPositionHelper.reportRelative(offset);
    }

    public void requestPermission(String[] permission, PermissionCallback permissionCallback) {
        // Inside a parent that can request permissions, the request goes to the parent. Otherwise
        // one PermissionHelper is created on first use and reused, and onRequestPermissionsResult
        // feeds it the results.
        if (getParent() != null && getParent() instanceof PermissionRequester) {
            ((PermissionRequester) getParent()).requestPermission(permission, permissionCallback);
        } else {
            if (requester == null) {
                requester = new PermissionHelper(this);
            }
            requester.requestPermissions(permission, permissionCallback);
        }
    }

    public void runOnUiThread(Runnable task, int delay) {
        if (task == null) {
            return;
        }
        // Delay 0 or less on the main thread runs the task inline. From another thread it is
        // queued with runOnUiThread. A positive delay is posted on the decor view and so also runs
        // on the main thread.
        if (delay <= 0 && Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            if (delay <= 0) {
                runOnUiThread(task);
            } else {
                postExecute(task, delay);
            }
        }
    }

    /**
     * 保存临时的路径
     */
    public void saveTempTrackPath(long offset) {
        if (trackPositionHelper != null)
            trackPositionHelper.saveTempPath(offset);
    }

    @Override
    public void setAlpha(int alpha) {
        if (activityAlphaController != null) {
            activityAlphaController.setAlpha(alpha);
        }
    }

    public void setResultStub(int resultCode) {
        setResultStub(resultCode, null);
    }

    public void setResultStub(int resultCode, Intent data) {
        // When embedded, the same result is also set on the parent activity.
        setResult(resultCode, data);

        if (getParent() != null) {
            getParent().setResult(resultCode, data);
        }
    }

    public void showErrorMessage(int errorCode) {
        ToastUtil.showToast("errorCode:" + errorCode);
    }

    public void showLoadingView() {
        if (loadingViewHelper != null){
            loadingViewHelper.show();
        }
    }

    public void showWaiting(int type) {
        showWaiting(type, -1);
    }

    public void showWaiting(int type, long showDelay) {
        // Skipped during showWaitingAll, while paused, or when the dialog already shows. Type and
        // delay go to showDelayed with 0 as the middle argument; showWaiting(int) passes -1 as the
        // delay.
        if (hasStartAllWaiting) {
            return;
        }
        if (isPause) {
            return;
        }
        if (!getWaiting().isShowing()) {
            getWaiting().showDelayed(type, 0, showDelay);
        }
    }

    /**
     * 在ui线程完成show dialog再执行传入的runnable
     *
     * @param makeSure
     */
    public void showWaiting(final Runnable makeSure) {
        if (hasStartAllWaiting) {
            return;
        }

        // Cancel any earlier pending show, running its task, so at most one is queued.
        removeWaitingRunnable();
        // waitingTask is recorded first so that a later removeWaitingRunnable still runs it. The
        // posted show clears the field before handing the task to the dialog, so the task is given
        // only once.
        waitingTask = makeSure;
        postWaiting(new Runnable() {
            @Override
            public void run() {
                waitingTask = null;
                getWaiting().showThenRun(makeSure);
            }
        });
    }

    public void showWaiting(final boolean fixWait, int res) {
        if (hasStartAllWaiting) {
            return;
        }
        if (!getWaiting().isShowing()) {
            getWaiting().setFixWait(fixWait).show(res);
        }
    }

    public void showWaiting(final boolean fixWait, final boolean finish, int res) {
        if (hasStartAllWaiting) {
            return;
        }
        if (!getWaiting().isShowing()) {
            getWaiting().setFixWait(fixWait).setFinishActivity(finish).show(res);
        }
    }

    public void showWaiting(boolean fixWait, int res, boolean isInteruptOperation) {
        if (hasStartAllWaiting) {
            return;
        }
        // The flag is set even when the dialog already shows, so input can be blocked for an
        // existing wait.
        this.isInteruptOperation = isInteruptOperation;
        if (!getWaiting().isShowing()) {
            getWaiting().setFixWait(fixWait).show(res);
        }
    }

    public void showWaiting(@StringRes int msgId, boolean isCancel) {
        if (hasStartAllWaiting) {
            return;
        }
        // Unlike most variants this shows the message even when the dialog is already showing;
        // isCancel is passed as the fixWait flag.
        getWaiting().setFixWait(isCancel).showMessage(0, msgId);
    }

    public void showWaitingAll() {
        // Shows type 0 before setting the flag, because showWaiting returns at once once the flag
        // is set.
        showWaiting(0);
        hasStartAllWaiting = true;
    }

    /**
     * 显示带msg的进度条
     *
     * @param msgId
     */
    public void showWaitingMsg(@StringRes int msgId) {
        if (hasStartAllWaiting) {
            return;
        }
        if (!getWaiting().isShowing()) {
            getWaiting().showMessage(0, msgId);
        }
    }

    public void startActivity(Intent intent) {
        try {
            super.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Keys the new intent already has win. For "track_position" a positive live tracked value
        // beats the inherited one. Any other inherited value is copied only if it is Serializable
        // or Parcelable.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            for (String key : PUBLIC_PARAMS) {
                if (intent.hasExtra(key)) {
                    continue;
                }

                if ("track_position".equals(key)) {
                    long trackPosition = trackPositionHelper != null ? trackPositionHelper.getTrackPosition() : 0;
                    if (trackPosition > 0) {
                        intent.putExtra(key, trackPosition);
                        continue;
                    }
                }

                if (bundle.containsKey(key)) {
                    Object value = bundle.get(key);
                    if (value instanceof Serializable) {
                        intent.putExtra(key, (Serializable) value);
                    } else if (value instanceof Parcelable) {
                        intent.putExtra(key, (Parcelable) value);
                    }
                }
            }
        }
        // Any intent still without a non-zero track_position, even when this activity had no
        // extras, gets the tracked position, or else a positive default. Example: tracked 0 and
        // default 7 puts 7; tracked 0 and default 0 leaves it unset.
        if (intent.getLongExtra("track_position", 0) == 0) {
            long trackPosition = trackPositionHelper != null ? trackPositionHelper.getTrackPosition() : 0;
            if (trackPosition > 0) {
                intent.putExtra("track_position", trackPosition);
            } else {
                long defaultTrackPosition = getDefaultTrackPosition();
                if (defaultTrackPosition > 0) {
                    intent.putExtra("track_position", defaultTrackPosition);
                }
            }
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        try {
            super.unregisterReceiver(receiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected void updateStatueBarMode(final boolean isDarkMode) {
        // Walks up to the top-level activity and applies the mode to its window after 100 ms; a
        // failure is printed.
        Activity parent = this;
        while (parent.getParent() != null) {
            parent = parent.getParent();
        }
        final Activity rootActivity = parent;
        parent.getWindow()
                .getDecorView()
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (isDarkMode) {
                                SmartBarUtils.setStatusBarDarkMode(rootActivity);
                            } else {
                                SmartBarUtils.setStatusBarLightMode(rootActivity);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }, 100);
    }

    /**
     * Read by attachBaseContext and getResources; returning false keeps the locale-wrapped context
     * and the platform resources.
     */
    protected boolean useDynamicResource() {
        return true;
    }

    protected boolean finishSpecify() {
        // Returning true tells onFlingExitExcute that the subclass already handled the exit, so it
        // does not call finish itself.
        return false;
    }

    protected long getDefaultTrackPosition() {
        // Fallback track_position for started activities; startActivityForResult uses it only when
        // it is positive.
        return 0;
    }

    protected boolean isUseTranslucentStatus() {
        return true;
    }


    protected boolean isUseDarkStatueBarForDefault() {
        return true;
    }

    public boolean isNeedExcuteFlingExit() {
        // Returning false makes onFlingExitExcute do nothing and return false.
        return true;
    }
}
