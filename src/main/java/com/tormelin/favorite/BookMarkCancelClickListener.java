/*
 * Finishes the bookmark dialog screen with RESULT_CANCELED and no data Intent, so the caller's
 * result gets no "summary" extra.
 */
package com.tormelin.favorite;

import android.app.Activity;
import android.view.View;

/**
 * Closes the bookmark dialog without saving.
 */
public class BookMarkCancelClickListener implements View.OnClickListener {
    private final BookMarkAddDiaActivity activity;

    public BookMarkCancelClickListener(BookMarkAddDiaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
