/*
 * Forwards a click on a mock tab item to the form's handleStyleClick, along with the views, flag
 * and item captured at construction, so the form decides what the click does.
 */
package com.tormelin.zone.style.view.form;

import android.view.View;
import android.widget.TextView;

import com.tormelin.netprotocol.ProtocolData;

/**
 * A click on a mock tab item runs the item's action through its form.
 */
public class ItemClickListener implements View.OnClickListener {
    final MockTabBaseFormView formView;
    final View view;
    final View buttonView;
    final boolean comboAnim;
    final TextView captionView;
    final ProtocolData.PortalItem_Style7 style;

    public ItemClickListener(MockTabBaseFormView formView, View view, View buttonView, boolean comboAnim,
                             TextView captionView, ProtocolData.PortalItem_Style7 style) {
        this.formView = formView;
        this.view = view;
        this.buttonView = buttonView;
        this.comboAnim = comboAnim;
        this.captionView = captionView;
        this.style = style;
    }

    @Override
    public void onClick(View v) {
        // The clicked view v is ignored; the view captured at construction is passed instead.
        formView.handleStyleClick(view, buttonView, comboAnim, captionView, style);
    }
}
