/*
 * Handles message 1000 on the main looper. It holds the screen strongly, so a queued message keeps
 * the screen alive until the message is handled.
 */
package com.tormelin.favorite;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.tormelin.R;

/**
 * Shows the keyboard for the bookmark summary once the dialog is up (message 1000).
 */
public class BookMarkDialogHandler extends Handler {
    private final BookMarkAddDiaActivity activity;

    public BookMarkDialogHandler(BookMarkAddDiaActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Skips touching the views of a screen that is already closing.
        if (msg.what == 1000 && !activity.isFinishing()) {
            EditText editText = (EditText) activity.findViewById(R.id.editText1);
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT is a soft request: the input method may decline to show the keyboard.
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
