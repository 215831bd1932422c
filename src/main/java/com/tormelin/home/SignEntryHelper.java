package com.tormelin.home;

/**
 * The sign-in entry was opened: the sign-in reminder notice is no longer needed.
 */
public class SignEntryHelper {

    public static void onSignEntryClick() {
        HomeHelper.cancelSignNotice();
    }
}
