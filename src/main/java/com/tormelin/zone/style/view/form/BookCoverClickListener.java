package com.tormelin.zone.style.view.form;

/**
 * A click on a comment's book cover opens the book.
 */
public class BookCoverClickListener extends HrefClickListener {
    public BookCoverClickListener(StyleCommentFormView formView, String bookHref) {
        super(formView, bookHref);
    }
}
