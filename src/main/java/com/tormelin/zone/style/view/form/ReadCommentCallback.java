/*
 * Handles a readcomment action by delegating to a ReadByteCallback built with the same arguments,
 * so comment pages load and fill the place holder just as readbyte pages do.
 */
package com.tormelin.zone.style.view.form;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.tormelin.zone.ndaction.NdActionBase;
import com.tormelin.zone.ndaction.ReadCommentNdAction;

/**
 * Loads the comment page of a reward tab (a readcomment action) into its place holder.
 */
public class ReadCommentCallback implements ReadCommentNdAction.Callback {
    private final ReadByteCallback loader;

    public ReadCommentCallback(StyleWidgetMockFormView formView, int position, LinearLayout placeHolder, View loadingView, Bundle bundle) {
        loader = new ReadByteCallback(formView, position, placeHolder, loadingView, bundle);
    }

    @Override
    public boolean onRequest(int requestId, NdActionBase.NdActionUrl url) {
        // The delegate's result is returned unchanged: false when no puller or url was available.
        return loader.onRequest(requestId, url);
    }
}
