package com.tormelin.plugin;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

/**
 * Starts an activity embedded in a host page (as an activity group does) and wraps it.
 */
public class PluginFactory {

    /** Returns null when the activity could not be started. */
    public static ActivityPlugin create(Class<? extends Activity> activityClass, Activity host, Bundle extras) {
        LocalActivityManager manager = new LocalActivityManager(host, true);
        manager.dispatchCreate(null);
        Intent intent = new Intent(host, activityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        Window window = manager.startActivity(activityClass.getName(), intent);
        Activity activity = manager.getActivity(activityClass.getName());
        if (window == null || activity == null) {
            return null;
        }
        return new ActivityPlugin(manager, activity, window.getDecorView());
    }
}
