package com.tormelin.common.view;

/** A view that stops its running work (animations, timers) while it is off screen. */
public interface Pausable {
    void onPause();
}
