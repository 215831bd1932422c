package com.tormelin.zone.personal;

import java.util.Observable;

/**
 * Tells the open message screens that a private message arrived; the observers get its action.
 */
public class PrivateMessageObservable extends Observable {
    private static final PrivateMessageObservable INSTANCE = new PrivateMessageObservable();

    public static PrivateMessageObservable getInstance() {
        return INSTANCE;
    }

    public void notifyReadMsg(String act) {
        setChanged();
        notifyObservers(act);
    }
}
