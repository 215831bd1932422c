package com.tormelin.bookread.text;

import com.tormelin.R;

/** Votes monthly tickets for a book ("bookId", "resType"), through the book's user action url. */
public class TicketActivity extends ReWardActivity {
    private static final int[] AMOUNTS = {1, 2, 5, 10};

    @Override
    protected String callbackKey() {
        return "ticket_callback";
    }

    @Override
    protected int[] amounts() {
        return AMOUNTS;
    }

    @Override
    protected int titleRes() {
        return R.string.ticket_title;
    }
}
