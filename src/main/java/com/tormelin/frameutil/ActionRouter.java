package com.tormelin.frameutil;

import android.app.Activity;
import android.view.View;

import com.tormelin.commonutils.ActivityUtil;

/** Hands action urls (ndaction: or web) to the handler the application registers at start. */
public class ActionRouter {
    /** Opens an action url from an activity. */
    public interface ActionHandler {
        void handle(Activity activity, String url);
    }

    private static final ActionRouter instance = new ActionRouter();
    private static ActionHandler handler;

    public static ActionRouter getInstance() {
        return instance;
    }

    public static void register(ActionHandler actionHandler) {
        handler = actionHandler;
    }

    public static ActionHandler getHandler() {
        return handler;
    }

    /** Opens the url; nothing happens before a handler is registered. */
    public void route(Activity activity, String url) {
        if (handler != null) {
            handler.handle(activity, url);
        }
    }

    public void execute(Activity activity, String url) { route(activity, url); }

    public void open(Activity activity, String url) { route(activity, url); }

    public static void openAction(Activity activity, String url) { instance.route(activity, url); }

    /** Opens the url from the activity that shows the view. */
    public static void open(View view, String url) { instance.route(ActivityUtil.getActivity(view), url); }
}
