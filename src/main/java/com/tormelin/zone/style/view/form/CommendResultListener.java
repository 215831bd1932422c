/*
 * Extends the chapter result handling for an up-vote. The clicked view is enabled again on either
 * outcome. On success, the form's shared up-vote step updates the button, the caption and the
 * animation with the new count.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tormelin.netprotocol.ProtocolData;

/**
 * Result of an up-vote of a comment: the button flips and the caption shows the new count.
 */
public class CommendResultListener extends ChapterResultListener {
    private final View view;
    private final View buttonView;
    private final boolean comboAnim;
    private final boolean hasUpVoted;
    private final ProtocolData.PortalItem_Style7 style;

    public CommendResultListener(MockTabBaseFormView formView, Context context, TextView captionView, View view,
                                 View buttonView, boolean comboAnim, boolean hasUpVoted, ProtocolData.PortalItem_Style7 style) {
        super(formView, captionView);
        this.view = view;
        this.buttonView = buttonView;
        this.comboAnim = comboAnim;
        this.hasUpVoted = hasUpVoted;
        this.style = style;
    }

    @Override
    public void onReadUserDoSuccess(ProtocolData.Response_7001 response) {
        // Enabling comes first, so the view is clickable again even if applying the result throws.
        view.setEnabled(true);
        // A null response is passed on as the count text "0".
        MockTabBaseFormView.applyUpVoteResult(formView, view, buttonView, captionView, comboAnim, hasUpVoted, style,
                String.valueOf(response == null ? 0 : response.actionNewCount));
    }

    @Override
    public void onReadUserDoFail(ProtocolData.Response_7001 response) {
        view.setEnabled(true);
        // The parent then shows the response message as a toast, when there is one.
        super.onReadUserDoFail(response);
    }
}
