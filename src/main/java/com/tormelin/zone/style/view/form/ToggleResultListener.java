package com.tormelin.zone.style.view.form;

import android.view.View;
import android.widget.TextView;

import com.tormelin.netprotocol.ProtocolData;

/**
 * Result of a flower or egg: the button shows the on state and the caption the new count.
 */
public class ToggleResultListener extends ChapterResultListener {
    private final View view;
    private final View buttonView;
    private final boolean comboAnim;

    public ToggleResultListener(MockTabBaseFormView formView, TextView captionView, ProtocolData.PortalItem_Style7 style,
                                View view, View buttonView, boolean comboAnim) {
        super(formView, captionView);
        this.view = view;
        this.buttonView = buttonView;
        this.comboAnim = comboAnim;
    }

    @Override
    public void onReadUserDoSuccess(ProtocolData.Response_7001 response) {
        super.onReadUserDoSuccess(response);
        MockTabBaseFormView.applyToggleState(formView, view, buttonView, comboAnim, true);
    }
}
