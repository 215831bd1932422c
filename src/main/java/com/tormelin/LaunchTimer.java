package com.tormelin;

/**
 * Home screen launch timing: start of Changdu.onCreate and the time until its tabs were ready.
 */
public class LaunchTimer {
    public static long startTime;
    public static long launchCost;
}
