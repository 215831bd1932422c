package com.tormelin.zone.style.view.form;

import android.view.View;

import com.tormelin.zone.personal.SimpleUrlSpan;
import com.tormelin.zone.style.view.FormView;

/**
 * A link in a form's HTML text runs through the form.
 */
public class BookOtherInfoCallback implements SimpleUrlSpan.OnUrlClickListener {
    private final FormView formView;

    public BookOtherInfoCallback(FormView formView) {
        this.formView = formView;
    }

    @Override
    public void onClick(String url, View view) {
        formView.performAction(view, url);
    }
}
