/*
 * Fluent dialog builder: each setter returns a DialogBuilder so calls chain, and create() ends the
 * chain by returning a DialogController for the configured dialog.
 */
package app.callback;

import android.content.DialogInterface;

public interface DialogBuilder {
    DialogBuilder setTitle(int res);
    DialogBuilder setMessage(String msg);
    DialogBuilder setPositiveButton(int res, DialogInterface.OnClickListener listener);
    DialogBuilder setNegativeButton(int res, DialogInterface.OnClickListener listener);
    DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener);
    DialogController create();
}
