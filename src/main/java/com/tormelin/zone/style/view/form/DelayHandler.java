package com.tormelin.zone.style.view.form;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * Shows the reward comment guide over the item once the page has settled.
 */
public class DelayHandler extends Handler {
    private final MockTabRprcoFormView formView;
    private final View anchor;

    public DelayHandler(MockTabRprcoFormView formView, View anchor) {
        super(Looper.getMainLooper());
        this.formView = formView;
        this.anchor = anchor;
    }

    @Override
    public void handleMessage(Message msg) {
        MockTabRprcoFormView.showRewardCommentGuide(formView, anchor);
    }
}
