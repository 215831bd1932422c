package com.tormelin.zone.style.view.form;

import android.view.View;

/**
 * The collect button of a book detail collects or uncollects the book.
 */
public class CollectClickListener implements View.OnClickListener {
    private final StyleDetailWebFormView formView;
    private final String collectAction;
    /** The collect state of the book just bound, the one this button belongs to. */
    private final int collectState;

    public CollectClickListener(StyleDetailWebFormView formView, String collectAction) {
        this.formView = formView;
        this.collectAction = collectAction;
        this.collectState = formView.collectState;
    }

    @Override
    public void onClick(View v) {
        formView.collectState = collectState;
        StyleDetailWebFormView.collect(formView, collectAction);
    }
}
