package com.tormelin.zone.ndaction;

/**
 * readcomment: opens a comment page; it loads like a readbyte page.
 */
public class ReadCommentNdAction extends ReadBtyeNdAction {

    /** Asked to load the page of a readcomment action. */
    public interface Callback {
        boolean onRequest(int requestId, NdActionUrl url);
    }

    @Override
    public String getHandlerName() {
        return ACTION_READ_COMMENT;
    }
}
