/*
 * Makes a view into an up-vote button driven by its tag. handleUpvote sends the tag's action
 * string through NdActionDispatcher, and only a successful reply changes the view: its selected
 * state flips and, for a TextView, so does its label.
 */
package com.tormelin.zone.adapter.creator;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;

/**
 * The up-vote button of a page: its tag is the vote action; once the server accepts the vote the
 * button shows the voted state.
 */
public class UpvoteHelper {

    public static void handleUpvote(final View view) {
        Object tag = view.getTag();
        // Returns without doing anything unless the tag is a non-empty String and the view's
        // context is an Activity, because dispatchUrl needs an Activity.
        if (!(tag instanceof String) || TextUtils.isEmpty((String) tag) || !(view.getContext() instanceof Activity)) {
            return;
        }
        NdActionDispatcher.dispatchUrl((Activity) view.getContext(), (String) tag, "", null,
                new ReaduserdoNdAction.ReadUserDoListener() {
                    @Override
                    public void onReadUserDoSuccess(ProtocolData.Response_7001 response) {
                        // The new state is the inverse of the current one, so a second successful
                        // call shows the un-voted state again; the response itself is not read.
                        boolean voted = !view.isSelected();
                        view.setSelected(voted);
                        if (view instanceof TextView) {
                            ((TextView) view).setText(voted ? R.string.style_upvoted : R.string.style_upvote);
                        }
                    }

                    // A failed vote leaves the view as it was.
                    @Override
                    public void onReadUserDoFail(ProtocolData.Response_7001 response) {
                    }
                });
    }

    public static void upvote(View view) {
        handleUpvote(view);
    }
}
