package com.tormelin.zone.style.view.form;

import android.content.Context;

import com.tormelin.netprotocol.ProtocolData;

/**
 * Result of an up-vote from outside the comment: the page's first comment keeps the new state.
 */
public class OuterUpResultListener extends ChapterResultListener {
    public OuterUpResultListener(MockTabBaseFormView formView, Context context, ProtocolData.PortalItem_Style7 style) {
        super(formView, null);
    }

    @Override
    public void onReadUserDoSuccess(ProtocolData.Response_7001 response) {
        if (response != null) {
            MockTabBaseFormView.refreshCommentItem(formView, formView.getStyleLayout(), "data_comment_has_up_vote", response.actionNewStatus);
        }
    }
}
