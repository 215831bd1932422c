package com.tormelin.common;

/** Whether the app is closing all its screens; see {@link ActivityStack#exiting}. */
public class ExitState {
    public static ActivityStack getInstance() { return ActivityStack.getInstance(); }
}
