/*
 * Single-method interface; each implementer decides what dispose releases.
 */
package com.tormelin.advertise;

public interface Disposable {

    public void dispose();
}
