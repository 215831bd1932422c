package com.tormelin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.android.sdksandbox.flags.CustomFeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.tormelin.download.DownloadManagerService;
import com.tormelin.frame.ResourceChangeNotifier;
import com.tormelin.frameutil.ScreenFrame;
import com.tormelin.home.Changdu;
import com.tormelin.setting.AppSettings;
import com.tormelin.setting.SettingManager;
import com.tormelin.storage.StorageManager2;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric runs this in place of ApplicationInit (its name is "Test" + the application's): the real
 * start-up, with what the host does not do as a device does. It turns off the SDK-sandbox flags, whose check on
 * each LocalActivityManager launch (the home screen's tab pages) makes a package manager call the host does not
 * support; it lets a hosted page's getParent() answer the group it was attached to (the host's answers null);
 * it answers a bind to the download service with that service's own binder; and, as each test is a new process,
 * it drops the settings store, home screen, screen listeners and tap debounce times that an earlier test left in
 * static fields.
 */
public class TestApplicationInit extends ApplicationInit {
    /** The host makes the manifest's receivers before onCreate (a device makes them on a broadcast), and the
     * backup receivers take their paths from the storage root when their class loads. */
    @Override
    protected void attachBaseContext(android.content.Context base) {
        super.attachBaseContext(base);
        app.storage.StorageUtils.initBasePath(this);
        // The host's StatFs answers no free space for a folder it was not told of; a device answers its disk's.
        java.io.File root = new java.io.File(app.storage.StorageUtils.basePath);
        org.robolectric.shadows.ShadowStatFs.registerStats(root, (int) (root.getTotalSpace() / 4096),
                (int) (root.getFreeSpace() / 4096), (int) (root.getUsableSpace() / 4096));
    }

    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", new CustomFeatureFlags((name, flag) -> false));
        // The start-up parks a looper on a thread of the shared pool for the life of the process; each test makes a
        // new application, so the loopers that earlier tests parked there are stopped to give the threads back.
        for (android.os.Looper looper : org.robolectric.shadows.ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().startsWith("pool-")) {
                looper.quit();
            }
        }
        // Set first, so that a thread of an earlier test that reopens the store opens this test's.
        appContext = this;
        ReflectionHelpers.setStaticField(StorageManager2.class, "instance", null);
        // The settings read the preferences of the application that made them.
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        ReflectionHelpers.setStaticField(SettingManager.class, "instance", null);
        ((java.util.List<?>) ReflectionHelpers.getStaticField(ResourceChangeNotifier.class, "listeners")).clear();
        // Tap debounce times kept from an earlier test can lie ahead of this test's fresh clock.
        ((SparseArray<?>) ReflectionHelpers.getStaticField(ScreenFrame.class, "lastTimes")).clear();
        super.onCreate();
        Changdu.sInstance = null;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle saved) {
                shadowOf(activity).setParent(ReflectionHelpers.getField(activity, "mParent"));
            }

            public void onActivityCreated(Activity activity, Bundle saved) { }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle out) { }
            public void onActivityDestroyed(Activity activity) { }
        });
        Intent service = new Intent(this, DownloadManagerService.class);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(service, service.getComponent(),
                Robolectric.buildService(DownloadManagerService.class, service).create().get().onBind(service));
    }
}
