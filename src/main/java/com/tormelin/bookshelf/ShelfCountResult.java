/*
 * Carries the shelf description text and the book count that ShelfCountTask produces.
 */
package com.tormelin.bookshelf;

/** 书架书籍信息：数量和描述*/
public class ShelfCountResult {
    public String text = null;
    public int count = 0;

    public ShelfCountResult(String text, int count) {
        this.text = text;
        this.count = count;
    }
}
