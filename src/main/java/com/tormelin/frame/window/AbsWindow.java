package com.tormelin.frame.window;

/** Names the view holder type of windows. */
public final class AbsWindow {

    public interface ViewHolder extends BaseWindow.ViewHolderBinder {
    }

    private AbsWindow() {
    }
}
