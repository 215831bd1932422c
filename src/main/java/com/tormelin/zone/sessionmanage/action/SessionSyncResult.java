package com.tormelin.zone.sessionmanage.action;

/**
 * A session sync outcome read as a state (1 success).
 */
public class SessionSyncResult extends SessionActionResult {
    public SessionSyncResult(int code) {
        super(code);
    }

    public int getState() {
        return getCode();
    }
}
