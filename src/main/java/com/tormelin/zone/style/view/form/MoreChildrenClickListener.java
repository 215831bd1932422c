package com.tormelin.zone.style.view.form;

import android.view.View;

/**
 * "More replies" opens the comment itself, as a click on its row does.
 */
public class MoreChildrenClickListener implements View.OnClickListener {
    private final View commentItemView;

    public MoreChildrenClickListener(StyleCommentFormView formView, View commentItemView) {
        this.commentItemView = commentItemView;
    }

    @Override
    public void onClick(View v) {
        commentItemView.performClick();
    }
}
