package com.tormelin.plugin;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.view.KeyEvent;
import android.view.View;

import com.tormelin.BaseActivity;

/**
 * An activity shown inside another page: its content view, with the host's lifecycle, keys and
 * skin changes passed on to it.
 */
public class ActivityPlugin {
    private final LocalActivityManager manager;
    private final Activity activity;
    private final View view;

    ActivityPlugin(LocalActivityManager manager, Activity activity, View view) {
        this.manager = manager;
        this.activity = activity;
        this.view = view;
    }

    public View getView() {
        return view;
    }

    /** The view is in place: the embedded activity starts running. */
    public void onAttached() {
        manager.dispatchResume();
    }

    public void onResume() {
        manager.dispatchResume();
    }

    public void onPause() {
        manager.dispatchPause(activity.isFinishing());
    }

    /** The host is gone: the embedded activity is destroyed with it. */
    public void onDestroy() {
        manager.dispatchDestroy(true);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return activity.onKeyDown(keyCode, event);
    }

    public void onSkinChanged(boolean dataChanged) {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).onSkinChanged(dataChanged);
        }
    }
}
