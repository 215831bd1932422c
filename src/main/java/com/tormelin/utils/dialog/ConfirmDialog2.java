package com.tormelin.utils.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A {@link ConfirmDialog} that shows a content view instead of a message. The listener gets the
 * button id ({@link DialogInterface#BUTTON_NEGATIVE} or {@link DialogInterface#BUTTON_POSITIVE}).
 */
public class ConfirmDialog2 extends ConfirmDialog {
    /** Receives cancel (button 1) and confirm (button 2); onCancelClick/onConfirmClick are the same events. */
    public interface CommonDialogListener {
        default void onCancel(int buttonId) {
            onCancelClick(buttonId);
        }

        default void onConfirm(int buttonId) {
            onConfirmClick(buttonId);
        }

        default void onCancelClick(int buttonId) {
        }

        default void onConfirmClick(int buttonId) {
        }
    }

    public interface Callback extends CommonDialogListener {
    }

    public ConfirmDialog2(Context context, int title, View content, int button1, int button2) {
        super(context, text(context, title), null, text(context, button1), text(context, button2));
        setView(content);
    }

    public void setListener(final CommonDialogListener l) {
        setListener(new ConfirmDialogListener() {
            @Override
            public void doButton1() {
                l.onCancel(DialogInterface.BUTTON_NEGATIVE);
            }

            @Override
            public void doButton2() {
                l.onConfirm(DialogInterface.BUTTON_POSITIVE);
            }
        });
    }

    public void setButtonListener(CommonDialogListener l) { setListener(l); }

    public void setCallback(Callback l) { setListener(l); }
}
