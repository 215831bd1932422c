package com.tormelin.common;

import android.content.Context;

/** Names of the app's own broadcasts. */
public class BroadcastActions {
    /** The action of the broadcasts the common receiver handles: "&lt;package&gt;.action.COMMON". */
    public static String getActionName(Context context) { return context.getPackageName() + ".action.COMMON"; }
}
