package com.tormelin.common;

/** Callbacks keyed by comment id, told when the comment changes; see {@link ActivityTracker}. */
public class CommentCallbackRegistry {
    private static final CommentCallbackRegistry instance = new CommentCallbackRegistry();

    public static CommentCallbackRegistry getInstance() {
        return instance;
    }

    public void register(String commentId, ActivityTracker.Callback callback) {
        ActivityTracker.getInstance().register(callback, commentId, callback);
    }

    public void unregister(String commentId) {
        ActivityTracker.getInstance().unregister(commentId);
    }
}
