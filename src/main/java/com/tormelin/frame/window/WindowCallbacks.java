package com.tormelin.frame.window;

/** Names the view holder type of popup windows. */
public final class WindowCallbacks {

    public interface ViewHolderBinder extends BaseWindow.ViewHolderBinder {
    }

    private WindowCallbacks() {
    }
}
