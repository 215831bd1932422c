package com.tormelin.home;

import android.app.Activity;

import com.tormelin.common.guide.GuideManager;

/**
 * On the first start after install, points the user to the side menu.
 */
public class FirstInstallGuide {
    private static final long DELAY_MS = 500;

    public void show(Activity activity) {
        GuideManager.show(activity, GuideManager.GuideType.menu, null, DELAY_MS);
    }
}
