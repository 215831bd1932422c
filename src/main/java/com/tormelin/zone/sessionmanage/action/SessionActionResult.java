package com.tormelin.zone.sessionmanage.action;

/**
 * Outcome of a session sync: code 1 success, 2 failure.
 */
public class SessionActionResult {
    private final int code;

    public SessionActionResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
