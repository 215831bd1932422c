package com.tormelin.frameutil;

import android.app.Activity;
import android.view.View;

import com.tormelin.advertise.AdvertiseListener;
import com.tormelin.commonutils.ActivityUtil;

/** Opens task and ad links through {@link ActionRouter}. */
public class UrlRouter {
    private static final UrlRouter instance = new UrlRouter();

    public static UrlRouter getInstance() {
        return instance;
    }

    /** Opens the link from the activity. */
    public void open(Activity activity, String url) {
        ActionRouter.getInstance().route(activity, url);
    }

    /**
     * Opens an ad-task link. The ad it starts reports to the activity (see RequestAdvertiseNdAction);
     * the listener is not passed on.
     */
    public void openAdTask(Activity activity, String url, AdvertiseListener listener) {
        open(activity, url);
    }

    /** Opens the link from the activity that shows the view. */
    public static void navigate(View view, String url) {
        instance.open(ActivityUtil.getActivity(view), url);
    }
}
