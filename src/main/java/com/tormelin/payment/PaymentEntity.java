package com.tormelin.payment;

/**
 * Something bought from the server: a chapter (book id, chapter id, chapter code) or an item of
 * another type (5: bought chapters are fetched again), with its buy URL.
 */
public interface PaymentEntity {
    String getId();

    String getName();

    int getType();

    String getBuyUrl();

    String getChapterId();

    String getChapterNewCode();

    String getBookCode();

    /** Time stamp of the bought-chapter list held for the book. */
    int getTime();
}
