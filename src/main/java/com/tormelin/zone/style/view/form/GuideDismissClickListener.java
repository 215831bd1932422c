/*
 * Closes the guide popup when the view it is attached to is clicked.
 */
package com.tormelin.zone.style.view.form;

import android.view.View;
import android.widget.PopupWindow;

/**
 * A tap anywhere on the guide closes it.
 */
public class GuideDismissClickListener implements View.OnClickListener {
    private final PopupWindow popupWindow;

    public GuideDismissClickListener(MockTabRprcoFormView formView, PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View v) {
        // Each click dismisses the popup held since construction.
        popupWindow.dismiss();
    }
}
