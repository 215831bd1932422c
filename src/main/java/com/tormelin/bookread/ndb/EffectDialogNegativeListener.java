/*
 * Negative-button handler for the effect dialog: it only dismisses the dialog and leaves the
 * chosen effect and result code as they were.
 */
package com.tormelin.bookread.ndb;

import android.content.DialogInterface;

/** Closes the dialog without a change. */
class EffectDialogNegativeListener implements DialogInterface.OnClickListener {
    EffectDialogNegativeListener(EffectActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
