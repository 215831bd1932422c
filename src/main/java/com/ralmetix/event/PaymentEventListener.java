package com.ralmetix.event;

/**
 * Told of the payment events of the recharge screens.
 */
public interface PaymentEventListener {
    void onClose();

    void onPaySuccess();

    void onPayFailed();
}
