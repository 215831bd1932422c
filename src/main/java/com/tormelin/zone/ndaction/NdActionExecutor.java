/*
 * Holds one NdActionDispatcher built from the activity and forwards every call to it, so results
 * and rules are the dispatcher's. Each getInstance or with call builds a new executor and a new
 * dispatcher.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Runs action strings for an activity (see NdActionDispatcher).
 */
public class NdActionExecutor {
    private final NdActionDispatcher dispatcher;

    private NdActionExecutor(Activity activity) {
        dispatcher = NdActionDispatcher.getInstance(activity);
    }

    public static NdActionExecutor getInstance(Activity activity) {
        return new NdActionExecutor(activity);
    }

    public static NdActionExecutor with(Activity activity) {
        return getInstance(activity);
    }

    /** True when url was an action or link that was handled. */
    public boolean execute(String url, boolean needHandleNow) {
        return dispatcher.dispatch(url, needHandleNow);
    }

    public boolean execute(WebView webView, String url, Bundle args, NdActionHandler handler,
                           boolean needHandleNow, long requestId) {
        return dispatcher.dispatch(webView, url, args, handler, needHandleNow);
    }

    /**
     * Static path for actions whose server answer goes to listener; it needs no executor instance
     * and runs with needHandleNow true.
     */
    public static boolean execute(Activity activity, String url, String extra, Bundle args,
                                  ReaduserdoNdAction.ReadUserDoListener listener) {
        return NdActionDispatcher.dispatchUrl(activity, url, extra, args, listener);
    }
}
