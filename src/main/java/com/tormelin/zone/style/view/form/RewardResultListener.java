package com.tormelin.zone.style.view.form;

import android.widget.TextView;

import com.tormelin.netprotocol.ProtocolData;

/**
 * Result of a reward: the caption shows the new reward count and the page's first comment
 * keeps it.
 */
public class RewardResultListener extends ChapterResultListener {
    public RewardResultListener(MockTabBaseFormView formView, TextView captionView) {
        super(formView, captionView);
    }

    @Override
    public void onReadUserDoSuccess(ProtocolData.Response_7001 response) {
        super.onReadUserDoSuccess(response);
        if (response != null) {
            MockTabBaseFormView.refreshCommentItem(formView, formView.getStyleLayout(), "data_reward_num", response.actionNewCount);
        }
    }
}
