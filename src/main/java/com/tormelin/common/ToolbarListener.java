package com.tormelin.common;

/** Told when a reader's toolbar shows or hides. */
public interface ToolbarListener {
    void onToolbarVisibilityChanged(boolean visible);
}
