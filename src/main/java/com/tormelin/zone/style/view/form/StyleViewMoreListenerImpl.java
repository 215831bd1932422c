/*
 * Routes every action raised in a hasten form back to that form. The style and the args are
 * dropped, and only the clicked view and the action url reach performAction.
 */
package com.tormelin.zone.style.view.form;

import android.os.Bundle;
import android.view.View;

import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.zone.ndaction.NdActionListener;

/**
 * Actions of a hasten form run through the form.
 */
public class StyleViewMoreListenerImpl implements NdActionListener {
    private final StyleDetailHastenFormView formView;

    public StyleViewMoreListenerImpl(StyleDetailHastenFormView formView) {
        this.formView = formView;
    }

    @Override
    public void onAction(NdDataConst.FormStyle style, String actionUrl, View clickView, Bundle args) {
        formView.performAction(clickView, actionUrl);
    }
}
