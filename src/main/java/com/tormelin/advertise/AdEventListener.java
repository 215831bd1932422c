/*
 * Callback for ad events carrying a state code; the two states are distinct bit flags, 1 and 2.
 */
package com.tormelin.advertise;

public interface AdEventListener {

    int STATE_READY = 1;
    int STATE_FAILED = 1 << 1;

    void onEvent(int what);
}
