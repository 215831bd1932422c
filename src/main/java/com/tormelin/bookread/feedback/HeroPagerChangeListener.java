package com.tormelin.bookread.feedback;

import android.content.DialogInterface;

/** Leaving declined: the dialog closes and the feedback stays. */
public class HeroPagerChangeListener implements DialogInterface.OnClickListener {
    public HeroPagerChangeListener(ReadFeedbackActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
