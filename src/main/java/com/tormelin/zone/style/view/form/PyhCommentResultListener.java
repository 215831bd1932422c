/*
 * After a comment write succeeds, reloads the whole style layout so the new comment is shown; the
 * response itself is not read.
 */
package com.tormelin.zone.style.view.form;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.style.view.StyleLayout;

/**
 * A comment was written: the page reloads to show it.
 */
public class PyhCommentResultListener extends ChapterResultListener {
    public PyhCommentResultListener(MockTabBaseFormView formView, boolean directionUp) {
        // directionUp is not kept, and no caption view goes to the parent.
        super(formView, null);
    }

    @Override
    public void onReadUserDoSuccess(ProtocolData.Response_7001 response) {
        StyleLayout layout = formView.getStyleLayout();
        if (layout != null) {
            layout.reload(false, false);
        }
    }
}
