package com.tormelin.zone.style.view.form;

import android.view.ViewTreeObserver;

/**
 * Once the icon of a scrolling form is laid out it shows the first item's icon.
 */
public class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final StyleLinearScrollingFormView formView;

    public GlobalLayoutListener(StyleLinearScrollingFormView formView) {
        this.formView = formView;
    }

    @Override
    public void onGlobalLayout() {
        if (formView.iconView != null) {
            formView.iconView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        formView.setIconView(0);
    }
}
