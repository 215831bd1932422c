/*
 * Starts a platform sign-in when the auth view asks for one: it tracks the attempt, then asks
 * ShareAuthUtil for the platform's info and passes a PlatformAuthCallback that reads this object's
 * guide and activity fields.
 */
package com.tormelin.common.guide;

import android.app.Activity;

import com.tormelin.Analytics;
import com.tormelin.share.ShareAuthUtil;
import com.tormelin.share.ShareLoginListener;

class PlatformAuthListener implements ShareLoginListener {

    final ThirdPartyLoginGuide guide;
    final Activity activity;

    PlatformAuthListener(ThirdPartyLoginGuide guide, Activity activity) {
        this.guide = guide;
        this.activity = activity;
    }

    @Override
    public void onAuthRequested(int platform) {
        // track user behavior
        Analytics.track(activity, "180002", "FACEBOOK首装登录尝试");

        ShareAuthUtil.forActivity(activity).getPlatformInfo(activity, platform, new PlatformAuthCallback(this));
    }
}
