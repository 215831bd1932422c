/*
 * Every method here passes its code and name to onClick, which sends them to Analytics.onEvent as
 * the event id and label, so all the method names are aliases of one call.
 */
package com.tormelin;

import android.content.Context;

/**
 * Click and page events by code, with a readable name as label.
 */
public class ClickStatistics {
    /** Event codes and names of the book store's top tabs, by tab position. */
    public static final String[] TAB_CODES = {"33010", "33011", "33012", "33013", "33014", "33015"};
    /**
     * TAB_NAMES lines up with TAB_CODES by index, six entries each for tab positions 0 to 5: tab 2
     * sends event 33012 with label 书城_标签_2, and a position of 6 or more would throw.
     */
    public static final String[] TAB_NAMES = {"书城_标签_0", "书城_标签_1", "书城_标签_2", "书城_标签_3", "书城_标签_4", "书城_标签_5"};

    /**
     * Changing this changes every reporting method in the class.
     */
    public static void onClick(Context context, String code, String name) {
        Analytics.onEvent(context, code, name);
    }

    public static void trackClick(Context context, String code, String name) {
        onClick(context, code, name);
    }

    public static void record(Context context, String code, String name) {
        onClick(context, code, name);
    }

    public static void recordClick(Context context, String code, String name) {
        onClick(context, code, name);
    }

    public static void report(Context context, String code, String name) {
        onClick(context, code, name);
    }

    public static void reportClick(Context context, String code, String name) {
        onClick(context, code, name);
    }

    public static void reportEvent(Context context, String code, String name) {
        onClick(context, code, name);
    }

    public static void onEvent(Context context, String code, String name) {
        onClick(context, code, name);
    }

    public static void track(Context context, String code, String name) {
        onClick(context, code, name);
    }

    public static void trackEvent(Context context, String code, String name) {
        onClick(context, code, name);
    }
}
