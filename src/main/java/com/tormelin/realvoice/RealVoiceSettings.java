/*
 * Builds and shows an AlertDialog whose message and two button labels come from string resource
 * ids. It passes each answer to the given SettingItem together with the dialog, and it returns the
 * shown dialog so the caller can dismiss it.
 */
package com.tormelin.realvoice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/** Confirmation dialogs of the voice book screens. */
public class RealVoiceSettings {

    /** Told how a dialog was answered. */
    public interface SettingItem {
        void onConfirm(Dialog dialog);

        void onCancel(Dialog dialog);

        void onDismiss(Dialog dialog);
    }

    public static Dialog showDialog(Context context, int message, int cancel, int confirm, final SettingItem item) {
        final AlertDialog dialog = new AlertDialog.Builder(context).setMessage(message).create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                item.onConfirm(dialog);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                item.onCancel(dialog);
            }
        });
        // AlertDialog buttons dismiss the dialog after their click, so onDismiss also follows
        // onConfirm or onCancel, besides running on cancel.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                item.onDismiss(dialog);
            }
        });
        dialog.show();
        return dialog;
    }
}
