/*
 * Base ActivityGroup host that wraps its context for the app locale and dynamic resources, records
 * analytics, shows a lazily built waiting dialog, forwards permission and child activity results,
 * and rebuilds itself when ResourceChangeNotifier fires. Outgoing intents inherit the
 * BaseActivity.PUBLIC_PARAMS extras and a track position from this activity. onCreate builds
 * trackHelper and alphaController, so tracking setters, setAlpha and onResume depend on it having
 * run first.
 */
package com.tormelin.frame.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.tormelin.ActivityHost;
import com.tormelin.AlphaSettable;
import com.tormelin.PermissionCallback;
import com.tormelin.PermissionHelper;
import com.tormelin.PermissionRequester;
import com.tormelin.analytics.AnalyticsEvent;
import com.tormelin.changdulib.LocaleManager;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.frame.FrameConstants;
import com.tormelin.frame.R;
import com.tormelin.frame.ResourceChangeNotifier;
import com.tormelin.frameutil.WaitingDialog;
import com.tormelin.resource.dynamic.DynamicResourceManager;

import java.io.Serializable;
import java.util.Locale;

public class AbsActivityGroup extends ActivityGroup implements ActivityHost, AlphaSettable, ResourceChangeNotifier.ResourceChangeListener, ActivityCompat.OnRequestPermissionsResultCallback, PermissionRequester {

    private WaitingDialog waitingDialog;
    private AnalyticsEvent trackHelper;
    private ActivityAlphaController alphaController;
    /**
     * Filled on the first getResources call and never replaced, so a later resource change reaches
     * this activity only through recreate.
     */
    private Resources resources;
    /**
     * Created by requestPermission on first use; until then it is null and permission results are
     * dropped.
     */
    PermissionHelper permissionHelper;

    protected void playEnterAnimation() {
        this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    protected void playExitAnimation() {
        this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void finish() {
        // The exit transition is set after super.finish because overridePendingTransition applies
        // to the transition that immediately follows finish or startActivity.
        super.finish();
        playExitAnimation();
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Configuration.setLocale exists only from API 17; older versions skip the app locale and
        // keep the incoming configuration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Locale locale = LocaleManager.getAppLocale(this);
            overrideConfiguration.setLocale(locale);
        }

        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps for locale first and then for dynamic resources; a null from the dynamic wrapper
        // falls back to the locale-wrapped context.
        Context baseContext = LocaleManager.wrapContext(newBase);
        Context dynamicContext = DynamicResourceManager.wrapContext(baseContext);
        if (dynamicContext == null) {
            dynamicContext = baseContext;
        }

        super.attachBaseContext(dynamicContext);
    }

    public void applyTrackFlag(int flag) {
        // trackHelper exists only after onCreate; calling these setters earlier throws
        // NullPointerException.
        trackHelper.setTrackFlag(flag);
    }

    public void applyTrackState(int state) {
        trackHelper.setTrackState(state);
    }

    public void applyTrackDelay(long delayMillis) {
        trackHelper.setTrackDelay(delayMillis);
    }

    public WaitingDialog getWaiting() {
        // Built once on first use and reused by showWaiting and hideWaiting.
        if (waitingDialog == null) {
            waitingDialog = new WaitingDialog(this);
        }

        return waitingDialog;
    }

    @Override
    public void hideWaiting() {
        // isShowing guards against dismissing a dialog that is already hidden; the first call
        // still creates the dialog.
        if (getWaiting().isShowing()) {
            getWaiting().dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The current child is cast to BaseActivity, so every hosted child must be a BaseActivity
        // for results to be passed on.
        BaseActivity activity = (BaseActivity) getCurrentActivity();
        if (activity != null)
            activity.onActivityResultStub(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        trackHelper = new AnalyticsEvent(this);
        alphaController = new ActivityAlphaController(this);

        SmartBarUtils.setTranslucentStatus(this, true);

        if (SmartBarUtils.hasSmartBar()) {
            SmartBarUtils.hideActionBarByActivity(this);
        }

        // Pairs with removal in onDestroy so the static list does not keep destroyed activities.
        ResourceChangeNotifier.addListener(this);
    }

    @Override
    protected void onDestroy() {
        ResourceChangeNotifier.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for requests not made through requestPermission are ignored because no helper
        // exists yet.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResourceChange() {
        // Recreating reattaches a freshly wrapped context and gives a new instance with an empty
        // resources cache, so new dynamic resources take effect.
        recreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackHelper.onResume();
    }

    @Override
    public void requestPermission(String[] permissions, PermissionCallback callback) {
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper(this);
        }

        permissionHelper.requestPermissions(permissions, callback);
    }

    @Override
    public void setAlpha(int alpha) {
        alphaController.setAlpha(alpha);
    }

    @Override
    public void showWaiting(int cancelable) {
        if (!getWaiting().isShowing()) {
            getWaiting().show(cancelable);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Launch failures, such as no activity matching the intent, are printed and swallowed, so
        // callers see no exception.
        try {
            super.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // For each public key found in this activity's own extras, copies it into the outgoing
        // intent unless the caller already set it; values that are neither Serializable nor
        // Parcelable are not copied.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            for (String key : BaseActivity.PUBLIC_PARAMS) {
                if (!intent.hasExtra(key) && extras.containsKey(key)) {
                    Object obj = extras.get(key);
                    if (obj instanceof Serializable) {
                        intent.putExtra(key, (Serializable) obj);
                    } else if (obj instanceof Parcelable) {
                        intent.putExtra(key, (Parcelable) obj);
                    }
                }
            }
        }

        // The track position is chosen by priority: a non-zero extra already on the intent, then a
        // positive tracker position, then a positive default. With no extra, tracker position 0
        // and default 5, the intent gets 5; with tracker position 7 it gets 7. An extra stored as
        // another type reads as 0 here.
        long extraPosition = intent.getLongExtra(FrameConstants.KEY_TRACK_POSITION, 0);
        if (extraPosition == 0) {
            if (this.trackHelper.getTrackPosition() > 0) {
                intent.putExtra(FrameConstants.KEY_TRACK_POSITION, this.trackHelper.getTrackPosition());
            } else {
                long defaultPosition = getDefaultTrackPosition();
                if (extraPosition == 0 && defaultPosition > 0) {
                    intent.putExtra(FrameConstants.KEY_TRACK_POSITION, defaultPosition);
                }
            }
        }

        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Subclasses override this to give a fallback track position; 0 means none is added.
     */
    protected long getDefaultTrackPosition() {
        return 0;
    }

    protected boolean isTrackingDisabled() {
        return false;
    }

    protected boolean isAutoTrackEnabled() {
        return true;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Resources getResources() {
        // Asks DynamicResourceManager once, using the application context; if it returns null the
        // framework resources are used, and either result is cached for the activity's life.
        if (null == resources) {
            if (null != (resources = DynamicResourceManager.getResources(getBaseContext().getApplicationContext()))) {
            } else {
                resources = super.getResources();
            }
        }
        return resources;
    }
}
