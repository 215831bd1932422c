package com.tormelin;

/**
 * Time of the user's last explicit action (such as opening a file), in ms.
 */
public class ActionTimer {
    public static long lastActionTime;
}
