package com.ralmetix.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes the events of the recharge result screen on to the registered listeners.
 */
public class PaymentEventTracker {
    private static final List<PaymentEventListener> listeners = new ArrayList<>();

    public static synchronized void register(PaymentEventListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public static synchronized void unregister(PaymentEventListener l) {
        listeners.remove(l);
    }

    private static synchronized List<PaymentEventListener> snapshot() {
        return new ArrayList<>(listeners);
    }

    /**
     * The result screen showed a successful recharge.
     */
    public static void trackRechargeSuccessShown() {
        for (PaymentEventListener l : snapshot()) {
            l.onPaySuccess();
        }
    }

    /**
     * The user left the result screen: the recharge screens close.
     */
    public static void trackRechargeSuccessBack() {
        for (PaymentEventListener l : snapshot()) {
            l.onClose();
        }
    }

    /**
     * The user goes on recharging: the screens check the pay state again.
     */
    public static void trackContinueRecharge() {
        for (PaymentEventListener l : snapshot()) {
            l.onPayFailed();
        }
    }
}
