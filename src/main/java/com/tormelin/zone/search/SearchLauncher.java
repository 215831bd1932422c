package com.tormelin.zone.search;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opens the search screen (see SearchItems.openSearch).
 */
public class SearchLauncher {
    public static void open(Activity activity, Bundle extras) {
        SearchItems.openSearch(activity, extras);
    }
}
