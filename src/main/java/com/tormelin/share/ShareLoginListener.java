package com.tormelin.share;

/**
 * Told when the user taps a sign-in platform button.
 */
public interface ShareLoginListener {
    void onAuthRequested(int platform);
}
