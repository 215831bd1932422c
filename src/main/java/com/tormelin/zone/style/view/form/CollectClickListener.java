package com.tormelin.zone.style.view.form;

import android.view.View;

/**
 * The collect button of a book detail collects or uncollects the book.
 */
public class CollectClickListener implements View.OnClickListener {
    private final StyleDetailWebFormView formView;
    private final String collectAction;

    public CollectClickListener(StyleDetailWebFormView formView, String collectAction) {
        this.formView = formView;
        this.collectAction = collectAction;
    }

    @Override
    public void onClick(View v) {
        StyleDetailWebFormView.collect(formView, collectAction);
    }
}
