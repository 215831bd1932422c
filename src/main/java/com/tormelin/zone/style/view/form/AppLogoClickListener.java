package com.tormelin.zone.style.view.form;

/**
 * A click on a comment's app logo opens its link.
 */
public class AppLogoClickListener extends HrefClickListener {
    public AppLogoClickListener(StyleCommentFormView formView, String bookHref) {
        super(formView, bookHref);
    }
}
