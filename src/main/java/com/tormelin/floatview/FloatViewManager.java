package com.tormelin.floatview;

/** Knows the floating window shown over the home screen, so other screens can hide or drop it. */
public class FloatViewManager {

    private static final FloatViewManager INSTANCE = new FloatViewManager();

    private FloatWindow window;

    public static FloatViewManager getInstance() {
        return INSTANCE;
    }

    void setWindow(FloatWindow window) {
        this.window = window;
    }

    public void hide() {
        if (window != null) {
            window.hide();
        }
    }

    /** Removes the floating window from its screen and forgets it. */
    public void release() {
        if (window != null) {
            window.destroy();
        }
    }
}
