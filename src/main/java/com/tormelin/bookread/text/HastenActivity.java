package com.tormelin.bookread.text;

import com.tormelin.R;

/** Urges the author to update a book ("bookId", "resType") with coins, through the user action url. */
public class HastenActivity extends ReWardActivity {
    private static final int[] AMOUNTS = {100, 200, 500, 1000};

    @Override
    protected String callbackKey() {
        return "hasten_callback";
    }

    @Override
    protected int[] amounts() {
        return AMOUNTS;
    }

    @Override
    protected int titleRes() {
        return R.string.hasten_title;
    }
}
