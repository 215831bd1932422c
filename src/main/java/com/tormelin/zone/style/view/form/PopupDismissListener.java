package com.tormelin.zone.style.view.form;

import android.widget.PopupWindow;

import com.tormelin.zone.adapter.FormHelper;

/**
 * The comment popup closed: its form no longer owns it.
 */
public class PopupDismissListener implements PopupWindow.OnDismissListener {
    private final StyleCommentFormView formView;

    public PopupDismissListener(StyleCommentFormView formView) {
        this.formView = formView;
    }

    @Override
    public void onDismiss() {
        FormHelper.unregister(CommentPopupHelper.KIND_POPUP, formView);
    }
}
