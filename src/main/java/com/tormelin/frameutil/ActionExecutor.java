package com.tormelin.frameutil;

import android.app.Activity;

import com.tormelin.advertise.RewardAdHandler;

/** Runs reward-ad action links through {@link ActionRouter}. */
public class ActionExecutor {
    private static final ActionExecutor instance = new ActionExecutor();

    public static ActionExecutor getInstance() {
        return instance;
    }

    /**
     * Opens the link. The ad it starts reports to the activity (see RequestAdvertiseNdAction); the
     * handler is not passed on.
     */
    public void execute(Activity activity, String url, RewardAdHandler handler) {
        ActionRouter.getInstance().route(activity, url);
    }
}
