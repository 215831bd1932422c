/*
 * Starts ShowInfoBrowserActivity with the page address under BaseBrowserActivity.EXTRA_VISIT_URL;
 * open and openUrl only pass their activity to start.
 */
package com.tormelin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tormelin.zone.ShowInfoBrowserActivity;

/**
 * Opens a plain web page (terms, privacy policy, help) in the in-app browser.
 */
public class SimpleBrowserActivity {

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, ShowInfoBrowserActivity.class);
        intent.putExtra(BaseBrowserActivity.EXTRA_VISIT_URL, url);
        // A context that is not an Activity, such as the application, can only start an activity
        // in a new task, so the flag is added just for that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void open(Activity activity, String url) {
        start(activity, url);
    }

    public static void openUrl(Activity activity, String url) {
        start(activity, url);
    }
}
