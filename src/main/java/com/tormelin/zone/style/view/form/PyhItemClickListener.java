/*
 * Runs a mixed-form row's action and, when the row is flagged as not visited, first gives its
 * title the visited colour.
 */
package com.tormelin.zone.style.view.form;

import android.os.Bundle;
import android.view.View;

import com.tormelin.R;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.NdActionListener;

/**
 * Opens a row of a mixed form; a row not opened before takes the visited colour.
 */
public class PyhItemClickListener implements NdActionListener {
    private final StyleWinMixFormView formView;
    private final boolean visited;
    private final View itemView;

    public PyhItemClickListener(StyleWinMixFormView formView, boolean visited, ProtocolData.PortalItem_Style4 item, View itemView) {
        this.formView = formView;
        // Fixed at construction: colouring the title does not change it, so later clicks on this
        // listener colour the title again.
        this.visited = visited;
        this.itemView = itemView;
    }

    @Override
    public void onAction(NdDataConst.FormStyle style, String actionUrl, View clickView, Bundle args) {
        if (!visited) {
            // The colour is set before the action runs, so the row is already marked when the
            // action opens.
            StyleWinMixFormView.setVisitedTextColor(formView, itemView, R.id.title);
        }
        // Both the url and the click view come from the action call; the item passed in is not
        // kept.
        formView.performAction(clickView, actionUrl);
    }
}
