package com.tormelin.zone.style.view.form;

import android.view.View;

/**
 * "Previous" of a page turn form turns the image form above it back.
 */
public class UpButtonClickListener implements View.OnClickListener {
    private final StyleWidgetPageFormView formView;

    public UpButtonClickListener(StyleWidgetPageFormView formView) {
        this.formView = formView;
    }

    @Override
    public void onClick(View v) {
        StyleWidgetPageFormView.pageUp(formView);
    }
}
