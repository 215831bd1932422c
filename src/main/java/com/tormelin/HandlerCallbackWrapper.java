package com.tormelin;

import android.os.Handler;
import android.os.Message;

/**
 * Wraps the main thread handler's callback so an exception while a system message is handled
 * (a known crash of some ROMs when stopping or pausing activities) is logged instead of
 * killing the process. The wrapped callback, if any, still runs first.
 */
public class HandlerCallbackWrapper implements Handler.Callback {
    private final Handler.Callback wrapped;
    private Handler target;

    public HandlerCallbackWrapper(Handler.Callback wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (wrapped != null && wrapped.handleMessage(msg)) {
            return true;
        }
        if (target == null) {
            target = msg.getTarget();
        }
        try {
            target.handleMessage(msg);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return true;
    }
}
