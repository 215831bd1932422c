/*
 * Callback that answers a single yes-or-no check.
 */
package com.tormelin.bookshelf;

public interface BooleanCallback {
    boolean check();
}
