package com.tormelin.zone.style.view.form;

import android.os.Bundle;

import com.tormelin.common.ActivityTracker;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.style.view.StyleLayout;

/**
 * Told when a reply to a comment of the form was posted: the page is loaded again so the reply
 * shows under its comment.
 */
public class CommentUpdateCallback implements ActivityTracker.Callback {
    private final StyleCommentFormView formView;

    public CommentUpdateCallback(StyleCommentFormView formView, ProtocolData.PortalItem_Style9 item) {
        this.formView = formView;
    }

    @Override
    public Object onCallback(Bundle bundle) {
        StyleLayout layout = formView.getStyleLayout();
        if (layout != null) {
            layout.reload(false, false);
        }
        return null;
    }
}
