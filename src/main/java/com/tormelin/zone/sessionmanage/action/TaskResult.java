package com.tormelin.zone.sessionmanage.action;

/**
 * Outcome of a session task: a state (1 success, 2 failure, 3 not done) and a message.
 */
public class TaskResult {
    private int state;
    private String message;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
