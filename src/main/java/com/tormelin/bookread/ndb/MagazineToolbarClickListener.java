/*
 * Routes each toolbar click by the clicked view's id. The back button closes the activity, and the
 * settings button opens the settings screen. Any other view toggles the navigation panel, so one
 * instance can serve every toolbar button.
 */
package com.tormelin.bookread.ndb;

import android.content.Intent;
import android.view.View;

import com.tormelin.R;
import com.tormelin.setting.SettingAll;

/** The magazine toolbar: back, settings, catalog (the navigation panel) and page navigation. */
public class MagazineToolbarClickListener implements View.OnClickListener {
    private final MagazineViewActivity activity;

    public MagazineToolbarClickListener(MagazineViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_button) {
            activity.finish();
        } else if (id == R.id.more_settings_button) {
            // Set before the settings screen starts, so the flag is already true when the activity
            // is paused by leaving.
            activity.keepRunning = true;
            activity.startActivity(new Intent(activity, SettingAll.class));
        } else if (!activity.hideNavigationPanel()) {
            activity.showNavigationPanel();
        }
    }
}
