package com.tormelin.zone.style.view.form;

import android.view.View;
import android.widget.TextView;

/**
 * "Show all" of a comment: the whole text shows and the link goes away.
 */
public class ContentOpenClickListener implements View.OnClickListener {
    private final TextView contentView;
    private final TextView openView;

    public ContentOpenClickListener(StyleCommentFormView formView, TextView contentView, TextView openView) {
        this.contentView = contentView;
        this.openView = openView;
    }

    @Override
    public void onClick(View v) {
        if (contentView != null) {
            contentView.setMaxLines(Integer.MAX_VALUE);
        }
        openView.setVisibility(View.GONE);
    }
}
