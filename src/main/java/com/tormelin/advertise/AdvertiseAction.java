/*
 * Callback interface with one no-argument, no-result execute method.
 */
package com.tormelin.advertise;

public interface AdvertiseAction {
    public void execute();
}
