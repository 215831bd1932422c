package com.tormelin.zone.style.view.form;

import android.view.View;
import android.widget.TextView;

import com.tormelin.netprotocol.ProtocolData;

/**
 * The up-vote button after a vote: the next tap runs the rewritten link.
 */
public class UpVoteClickListener extends ItemClickListener {
    public UpVoteClickListener(MockTabBaseFormView formView, View buttonView, boolean comboAnim, TextView captionView,
                               ProtocolData.PortalItem_Style7 style) {
        super(formView, null, buttonView, comboAnim, captionView, style);
    }

    @Override
    public void onClick(View v) {
        formView.handleStyleClick(v, buttonView, comboAnim, captionView, style);
    }
}
