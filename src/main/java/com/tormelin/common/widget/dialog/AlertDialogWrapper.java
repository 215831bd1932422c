package com.tormelin.common.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;

/** The alert dialog made by {@link AlertDialogBuilder}. */
public class AlertDialogWrapper extends AlertDialog {

    protected AlertDialogWrapper(Context context) {
        super(context);
    }
}
