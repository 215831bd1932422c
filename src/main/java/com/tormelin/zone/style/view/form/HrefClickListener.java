package com.tormelin.zone.style.view.form;

import android.view.View;

import com.tormelin.zone.style.view.FormView;

/**
 * A click that runs an action link of a form.
 */
public class HrefClickListener implements View.OnClickListener {
    final FormView formView;
    final String href;

    public HrefClickListener(FormView formView, String href) {
        this.formView = formView;
        this.href = href;
    }

    @Override
    public void onClick(View v) {
        formView.performAction(v, href);
    }
}
