/*
 * Hooks a row's pressed-state dispatch and hands every direct child, with the new pressed flag, to
 * the mixed form's clearPressed step.
 */
package com.tormelin.zone.style.view.form;

import android.view.ViewGroup;

import com.tormelin.common.view.OnDispatchSetPressedListener;

/**
 * A row's pressed state is not passed on to its children.
 */
public class DispatchPressedListener implements OnDispatchSetPressedListener {
    private final StyleWinMixFormView formView;

    public DispatchPressedListener(StyleWinMixFormView formView) {
        this.formView = formView;
    }

    @Override
    public void onDispatchSetPressed(ViewGroup view, boolean pressed) {
        // Only direct children are visited here.
        for (int i = 0; i < view.getChildCount(); i++) {
            StyleWinMixFormView.clearPressed(formView, view.getChildAt(i), pressed);
        }
    }
}
