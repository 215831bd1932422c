package com.tormelin.bookread.ndb;

import android.content.DialogInterface;

/** Drops the closed dialog so it is built again with the current choice. */
class EffectDialogDismissListener implements DialogInterface.OnDismissListener {
    private final EffectActivity activity;
    private final int id;

    EffectDialogDismissListener(EffectActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.removeDialog(id);
    }
}
