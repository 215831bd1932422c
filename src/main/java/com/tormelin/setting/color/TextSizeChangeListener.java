/*
 * Stores the picked list index as the text size setting, shows the size (index plus 12) in the
 * label and the demo panel, then closes the dialog.
 */
package com.tormelin.setting.color;

import android.content.DialogInterface;

import com.tormelin.setting.SettingManager;

/** Saves the picked font size (index; the size is index + 12) and shows it. */
class TextSizeChangeListener implements DialogInterface.OnClickListener {

    private final ColorSetting activity;

    TextSizeChangeListener(ColorSetting activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SettingManager.getInstance().setTextSizeIndex(which);
        // Index 0 shows as 12 and index 6 as 18; only the index itself is saved.
        activity.fontSizeText.setText(String.valueOf(which + 12));
        activity.demoPanel.setTextsize(which + 12);
        activity.demoPanel.invalidate();
        dialog.dismiss();
    }
}
