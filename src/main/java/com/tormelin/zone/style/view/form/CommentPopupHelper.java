package com.tormelin.zone.style.view.form;

import com.tormelin.zone.adapter.FormHelper;

/**
 * Marks the comment form that owns the open control popup.
 */
public class CommentPopupHelper {
    static final int KIND_POPUP = 0;

    static void bind(int kind, StyleCommentFormView formView) {
        FormHelper.register(kind, formView);
    }
}
