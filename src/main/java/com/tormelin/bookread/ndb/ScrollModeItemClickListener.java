/*
 * Takes a pick from the scroll mode dialog and copies its index into the activity, the effect
 * manager and the shown label, then marks the result as OK.
 */
package com.tormelin.bookread.ndb;

import android.app.Activity;
import android.content.DialogInterface;

/** Keeps the scroll mode picked in the scroll mode dialog. */
class ScrollModeItemClickListener implements DialogInterface.OnClickListener {
    private final EffectActivity activity;

    ScrollModeItemClickListener(EffectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped row and is also used to index optionNames, so the dialog rows must
        // follow that array's order.
        activity.optionIndex = which;
        activity.effectManager.setScrollModeIndex(which);
        activity.optionValueView.setText(activity.optionNames[which]);
        // Only a pick sets RESULT_OK; cancelling leaves resultCode as it was.
        activity.resultCode = Activity.RESULT_OK;
        dialog.dismiss();
    }
}
