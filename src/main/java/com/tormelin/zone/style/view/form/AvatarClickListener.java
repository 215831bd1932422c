package com.tormelin.zone.style.view.form;

/**
 * A click on a commenter's avatar opens the user's page.
 */
public class AvatarClickListener extends HrefClickListener {
    public AvatarClickListener(StyleCommentFormView formView, String userNameHref, String img) {
        super(formView, userNameHref);
    }
}
