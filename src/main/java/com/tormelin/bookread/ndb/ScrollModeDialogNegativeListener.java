/*
 * Cancel button for the scroll mode dialog: dismisses it and leaves the activity's index, the
 * saved setting and the result code unchanged.
 */
package com.tormelin.bookread.ndb;

import android.content.DialogInterface;

/** Closes the dialog without a change. */
class ScrollModeDialogNegativeListener implements DialogInterface.OnClickListener {
    ScrollModeDialogNegativeListener(EffectActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
