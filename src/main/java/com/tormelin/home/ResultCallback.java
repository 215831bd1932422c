package com.tormelin.home;

/**
 * Tells a background check whether its result was used (for example shown to the user).
 */
public interface ResultCallback {
    void onResult(boolean used);
}
