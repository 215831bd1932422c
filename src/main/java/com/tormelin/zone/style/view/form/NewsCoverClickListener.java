package com.tormelin.zone.style.view.form;

/**
 * A click on a comment's news cover opens its link.
 */
public class NewsCoverClickListener extends HrefClickListener {
    public NewsCoverClickListener(StyleCommentFormView formView, String bookHref) {
        super(formView, bookHref);
    }
}
