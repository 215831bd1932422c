/*
 * Handles taps on styled items of the feedback page by passing the item's url and parameters to
 * ActionLauncher, with the feedback activity as context. A tap whose url is null or empty does
 * nothing, and the style type and view are not used.
 */
package com.tormelin.bookread.feedback;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.zone.ndaction.ActionLauncher;
import com.tormelin.zone.style.view.OnStyleClickListener;

/** An item of the feedback page runs its action. */
public class HeroAvatarClickListener implements OnStyleClickListener {
    private final ReadFeedbackActivity activity;

    public HeroAvatarClickListener(ReadFeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStyleClick(NdDataConst.FormStyle type, String url, View view, Bundle params) {
        if (!TextUtils.isEmpty(url)) {
            ActionLauncher.launch(activity, url, null, params, null);
        }
    }
}
