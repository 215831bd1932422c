package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.os.Bundle;

/**
 * Starts actions from the form views.
 */
public class ActionLauncher {
    /** Key of the title handed to the started screen. */
    public static final String KEY_TITLE = "title";

    public static boolean launch(Activity activity, String url, String extra, Bundle args,
                                 ReaduserdoNdAction.ReadUserDoListener listener) {
        return NdActionDispatcher.dispatchUrl(activity, url, extra, args, listener);
    }

    public static boolean launchWithTitle(Activity activity, String url, String extra, Bundle args,
                                          ReaduserdoNdAction.ReadUserDoListener listener, String title) {
        Bundle bundle = args == null ? new Bundle() : args;
        bundle.putString(KEY_TITLE, title);
        return launch(activity, url, extra, bundle, listener);
    }

    /** Resolves a readbyte page action; callback loads the page. */
    public static boolean launch(String url, ReadBtyeNdAction.Callback callback) {
        return NdActionDispatcher.dispatchReadByte(url, callback);
    }

    /** Resolves a readcomment page action; callback loads the page. */
    public static boolean launch(String url, ReadCommentNdAction.Callback callback) {
        return NdActionDispatcher.dispatchReadComment(url, callback);
    }
}
