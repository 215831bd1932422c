/*
 * Dialog button handler that closes the dialog, hides the soft keyboard from the form's edit text
 * when the form has one, and then finishes the feedback activity.
 */
package com.tormelin.bookread.feedback;

import android.content.DialogInterface;

import com.tormelin.util.DensityUtil;
import com.tormelin.zone.style.view.form.WinEditFormView;

/** Leaving with unsent feedback confirmed: the keyboard goes and the screen closes. */
public class HeroLoginClickListener implements DialogInterface.OnClickListener {
    private final ReadFeedbackActivity activity;
    private final WinEditFormView form;

    public HeroLoginClickListener(ReadFeedbackActivity activity, WinEditFormView form) {
        this.activity = activity;
        this.form = form;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed before the activity finishes, so it does not outlive the
        // activity's window.
        dialog.dismiss();
        if (form.getEditText() != null) {
            DensityUtil.hideSoftInput(form.getEditText());
        }
        activity.finish();
    }
}
