package com.tormelin.tips;

/** How much a tip matters; a necessary tip must be accepted before the app goes on. */
public final class TipsLevel {

    public static final int NECESSARY = 1;

    private TipsLevel() {
    }
}
