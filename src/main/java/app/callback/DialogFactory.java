/*
 * Supplies a DialogBuilder for a Context and reports whether dialogs are enabled.
 */
package app.callback;

import android.content.Context;

public interface DialogFactory {
    DialogBuilder createDialog(Context context);
    boolean isEnabled();
}
