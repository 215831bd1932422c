package com.tormelin.zone.style.view.form;

/**
 * The "look at the book" link of a comment.
 */
public class LookBookClickListener extends HrefClickListener {
    public LookBookClickListener(StyleCommentFormView formView, String bookHref) {
        super(formView, bookHref);
    }
}
