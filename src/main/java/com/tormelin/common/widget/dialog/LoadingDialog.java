/*
 * Builds a title-less dialog in code: a horizontal row of a spinner and white message text on a
 * dark, partly transparent panel, with the window's own background made transparent so only the
 * panel shows.
 */
package com.tormelin.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A small dialog with a spinner and a message. */
public class LoadingDialog extends Dialog {

    private final TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp turned into pixels by the screen density, e.g. 32 px at density 2, used for the
        // panel padding and the gap before the text.
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xcc000000);
        root.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setPadding(pad, 0, 0, 0);
        root.addView(messageView);
        setContentView(root);
        // The window is checked before use, here and in setOutsideTouchable.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /** When true, touches outside the dialog go on to the window behind it. */
    public void setOutsideTouchable(boolean touchable) {
        if (getWindow() == null) {
            return;
        }
        // Adding FLAG_NOT_TOUCH_MODAL lets touches outside the dialog through; clearing it makes
        // the dialog take them again.
        if (touchable) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
    }
}
