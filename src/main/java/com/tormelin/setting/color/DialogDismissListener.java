package com.tormelin.setting.color;

import android.content.DialogInterface;

/** Drops a closed dialog of {@link ColorSetting}, so that it is built again with the current choice. */
class DialogDismissListener implements DialogInterface.OnDismissListener {

    private final ColorSetting activity;
    private final int id;

    DialogDismissListener(ColorSetting activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.removeDialog(id);
    }
}
