package com.tormelin.bookread.ndb;

import android.content.DialogInterface;

/** Drops the cancelled dialog so it is built again with the current choice. */
class EffectDialogCancelListener implements DialogInterface.OnCancelListener {
    private final EffectActivity activity;
    private final int id;

    EffectDialogCancelListener(EffectActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.removeDialog(id);
    }
}
