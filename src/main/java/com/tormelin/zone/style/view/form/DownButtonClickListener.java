package com.tormelin.zone.style.view.form;

import android.view.View;

/**
 * "Next" of a page turn form turns the image form above it on.
 */
public class DownButtonClickListener implements View.OnClickListener {
    private final StyleWidgetPageFormView formView;

    public DownButtonClickListener(StyleWidgetPageFormView formView) {
        this.formView = formView;
    }

    @Override
    public void onClick(View v) {
        StyleWidgetPageFormView.pageDown(formView);
    }
}
