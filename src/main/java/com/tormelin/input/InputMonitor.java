package com.tormelin.input;

/** Counts the pages that are in comment input mode; input mode lasts while any page holds it. */
public class InputMonitor {
    private static final InputMonitor instance = new InputMonitor();
    private int users;

    public static InputMonitor getInstance() {
        return instance;
    }

    public synchronized void start() {
        users++;
    }

    public synchronized void stop() {
        if (users > 0) {
            users--;
        }
    }

    public synchronized boolean isActive() {
        return users > 0;
    }
}
