package com.tormelin.common;

/** Access to the screen stack; see {@link ActivityStack}. */
public class ActivityStackManager {
    public static ActivityStack getInstance() { return ActivityStack.getInstance(); }
}
