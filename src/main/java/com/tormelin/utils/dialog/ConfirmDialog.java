/*
 * Builds an AlertDialog whose buttons are created without listeners and rewired after show. A
 * click calls the one ConfirmDialogListener, then closes the dialog only while autoDismiss is set.
 * The listener and the flag are read at click time, so they may be changed after show.
 */
package com.tormelin.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

/**
 * A dialog with a title, a message and two buttons: button 1 (left, e.g. cancel) and button 2 (right,
 * e.g. confirm). A button whose text is empty or 0 is left out. After its listener runs, a button closes
 * the dialog unless auto dismiss is turned off.
 */
public class ConfirmDialog extends AlertDialog {
    /** Receives the clicks on the two buttons. */
    public interface ConfirmDialogListener {
        void doButton1();

        void doButton2();
    }

    public interface ButtonListener extends ConfirmDialogListener {
    }

    public interface OnButtonClickListener extends ConfirmDialogListener {
    }

    private ConfirmDialogListener listener;
    /**
     * True by default; false keeps the dialog open after clicks, so the listener decides when to
     * dismiss.
     */
    private boolean autoDismiss = true;

    public ConfirmDialog(Context context, CharSequence title, CharSequence message, CharSequence button1,
                         CharSequence button2) {
        super(context);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            setMessage(message);
        }
        if (!TextUtils.isEmpty(button1)) {
            // A null listener still makes AlertDialog create the button, which bind later finds by
            // its id.
            setButton(BUTTON_NEGATIVE, button1, (DialogInterface.OnClickListener) null);
        }
        if (!TextUtils.isEmpty(button2)) {
            setButton(BUTTON_POSITIVE, button2, (DialogInterface.OnClickListener) null);
        }
    }

    public ConfirmDialog(Context context, int title, int message, int button1, int button2) {
        this(context, text(context, title), text(context, message), text(context, button1), text(context, button2));
    }

    /**
     * Resource id 0 gives null, which the main constructor treats as empty, so that part is left
     * out.
     */
    static CharSequence text(Context context, int resId) {
        return resId == 0 ? null : context.getText(resId);
    }

    public void setListener(ConfirmDialogListener l) {
        listener = l;
    }

    public void setButtonListener(ConfirmDialogListener l) { setListener(l); }

    public void setOnButtonClickListener(ConfirmDialogListener l) { setListener(l); }

    public void setConfirmDialogListener(ConfirmDialogListener l) { setListener(l); }

    public void setAutoDismiss(boolean dismiss) {
        autoDismiss = dismiss;
    }

    @Override
    public void show() {
        // AlertDialog builds its button views during show, so getButton returns them only after
        // this call.
        super.show();
        bind(BUTTON_NEGATIVE);
        bind(BUTTON_POSITIVE);
    }

    /**
     * Replacing the view's own click listener bypasses AlertDialog's handling, which would
     * otherwise dismiss on every click. bind skips a button that was left out.
     */
    private void bind(final int which) {
        View button = getButton(which);
        if (button == null) {
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Negative is button 1 and positive is button 2.
                    if (which == BUTTON_NEGATIVE) {
                        listener.doButton1();
                    } else {
                        listener.doButton2();
                    }
                }
                if (autoDismiss) {
                    dismiss();
                }
            }
        });
    }
}
