package com.tormelin.favorite;

import android.app.Activity;

/**
 * Base of the presenters of the reading-record screens: the screen they work for.
 */
public abstract class FavoriteBase {
    protected Activity activity;

    public void attach(Activity activity) {
        this.activity = activity;
    }
}
