package com.tormelin.setting.color;

import android.content.DialogInterface;

/** The cancel button of a {@link ColorSetting} dialog: cancels it, which restores the preview. */
class TextSizeCancelListener implements DialogInterface.OnClickListener {

    TextSizeCancelListener(ColorSetting activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
