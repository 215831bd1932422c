/*
 * Keeps at most one listener. register replaces any earlier one, unregister clears it whoever
 * calls, and SkinUtil.release clears it only for the activity held.
 */
package com.tormelin.util.skin;

/** Holds the resumed screen that is told about skin changes. */
public class SkinListenerRegistry {

    private static final SkinListenerRegistry INSTANCE = new SkinListenerRegistry();

    private SkinChangeListener listener;

    public static SkinListenerRegistry getInstance() {
        return INSTANCE;
    }

    public void register(SkinChangeListener listener) {
        this.listener = listener;
    }

    public void unregister() {
        listener = null;
    }

    SkinChangeListener getListener() {
        return listener;
    }

}
