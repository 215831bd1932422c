/*
 * Reacts to the outcome of a platform sign-in started by PlatformAuthListener, reaching the guide
 * and activity through that listener. A completed sign-in is tracked, confirmed with a toast and
 * handed to ThirdPartyLoginGuide.bindPlatformAccount; an error or cancel only shows a toast or
 * writes a log.
 */
package com.tormelin.common.guide;

import android.widget.Toast;

import com.tormelin.Analytics;
import com.tormelin.R;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.share.ShareAuthListener;

import java.util.Map;

class PlatformAuthCallback implements ShareAuthListener {

    final PlatformAuthListener listener;

    PlatformAuthCallback(PlatformAuthListener listener) {
        this.listener = listener;
    }

    @Override
    public void onComplete(int platform, int action, Map<String, String> result) {
        // Each callback returns at once when the listener holds no activity, because every branch
        // needs it for its toast.
        if (listener.activity == null) {
            return;
        }

        // After the user pressed skip, a late success is dropped, so no account is bound once the
        // guide has moved on.
        if (listener.guide.skipped) {
            return;
        }

        // tracking, success
        Analytics.track(listener.activity, "180003", "FACEBOOK首装授权成功");

        Toast.makeText(listener.activity, R.string.login_success, Toast.LENGTH_SHORT).show();

        // bind an account from the platform's result
        listener.guide.bindPlatformAccount(listener.guide.hostPage, platform, result);
    }

    @Override
    public void onError(int platform, int action, Throwable t) {
        if (listener.activity == null) {
            return;
        }

        // The toast joins the platform number, the failure text and the message; a throwable
        // without a message is only logged, and a null one is ignored.
        if (t != null && t.getMessage() != null) {
            Toast.makeText(listener.activity,
                    "" + platform + listener.activity.getString(R.string.grant_failed)
                            + t.getMessage(), Toast.LENGTH_SHORT)
                    .show();
        } else if (t != null) {
            LogUtil.log(t);
        }
    }

    @Override
    public void onCancel(int platform, int action) {
        if (listener.activity == null) {
            return;
        }
        Toast.makeText(listener.activity,
                R.string.grant_cancel,
                Toast.LENGTH_SHORT).show();
    }
}
