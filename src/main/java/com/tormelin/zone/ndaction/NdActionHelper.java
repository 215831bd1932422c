package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.os.Bundle;

/**
 * Runs an action whose server answer goes to listener (see NdActionDispatcher.dispatchUrl).
 */
public class NdActionHelper {
    public static boolean executeAction(Activity activity, String url, String extra, Bundle args,
                                        ReaduserdoNdAction.ReadUserDoListener listener) {
        return NdActionDispatcher.dispatchUrl(activity, url, extra, args, listener);
    }
}
