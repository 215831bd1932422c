/*
 * Applies a chosen item of the effect list. which is the picked position and indexes effectNames,
 * so the list order must match that array. It stores the index on both the activity and the effect
 * manager, shows the effect's name, marks the result as OK and closes the dialog.
 */
package com.tormelin.bookread.ndb;

import android.app.Activity;
import android.content.DialogInterface;

/** Keeps the page-turn effect picked in the effect dialog. */
class EffectItemClickListener implements DialogInterface.OnClickListener {
    private final EffectActivity activity;

    EffectItemClickListener(EffectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.effectIndex = which;
        activity.effectManager.setEffectIndex(which);
        activity.effectValueView.setText(activity.effectNames[which]);
        activity.resultCode = Activity.RESULT_OK;
        dialog.dismiss();
    }
}
