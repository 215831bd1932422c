package com.tormelin.changdulib.parser.ndb;

/**
 * The answer of a background job. onResult gets every answer and by default splits it into
 * onSuccess (non-null) and onFail; implementations override what they need.
 */
public interface NdbCallback<T> {

    default void onResult(T result) {
        if (result != null) {
            onSuccess(result);
        } else {
            onFail();
        }
    }

    default void onSuccess(T result) {
    }

    default void onFail() {
    }
}
