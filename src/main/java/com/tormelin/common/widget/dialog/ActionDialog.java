package com.tormelin.common.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/** The app's action dialogs: alert dialogs made with {@link ActionDialogBuilder}. */
public final class ActionDialog {

    /** An alert dialog builder with the app's extra setters. */
    public static class ActionDialogBuilder extends AlertDialog.Builder {

        public ActionDialogBuilder(Context context) {
            super(context);
        }

        public ActionDialogBuilder(Context context, int themeResId, boolean cancelable) {
            super(context, themeResId);
            setCancelable(cancelable);
        }

        public ActionDialogBuilder setContentView(View view) {
            setView(view);
            return this;
        }

        public ActionDialogBuilder setMessageRes(int messageId) {
            setMessage(messageId);
            return this;
        }
    }

    private ActionDialog() {
    }
}
