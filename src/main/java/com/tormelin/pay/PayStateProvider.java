/*
 * Exposes an activity's payment outcome flags; AbsPayActivity reads them from its parent on back
 * press.
 */
package com.tormelin.pay;

public interface PayStateProvider {

    public boolean isPaySuccess();

    public boolean isPayCancelled();
}
