package com.tormelin;

import android.app.Activity;
import android.view.View;

/**
 * The navigation bar's back button: closes the page.
 */
public class NavigationUpLeftListener implements View.OnClickListener {
    private final Activity activity;

    public NavigationUpLeftListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
