/*
 * Opens the recharge screen through the action dispatcher of the form's activity.
 */
package com.tormelin.zone.style.view.form;

import android.app.Activity;
import android.view.View;

import com.tormelin.zone.ndaction.NdActionDispatcher;

/**
 * A recharge item opens the recharge screen.
 */
public class RechargeClickListener implements View.OnClickListener {
    private final StyleWidgetMockFormView formView;

    public RechargeClickListener(StyleWidgetMockFormView formView) {
        this.formView = formView;
    }

    @Override
    public void onClick(View v) {
        Activity activity = formView.getActivity();
        // When the form has no activity, the click does nothing.
        if (activity != null) {
            NdActionDispatcher.from(activity).openRecharge();
        }
    }
}
