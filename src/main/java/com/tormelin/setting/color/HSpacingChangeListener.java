/*
 * Saves the tapped spacing choice, shows it on the settings page and in the preview, then closes
 * the dialog.
 */
package com.tormelin.setting.color;

import android.content.DialogInterface;

import com.tormelin.setting.SettingManager;

/** Saves the picked letter spacing (the item index) and shows it. */
class HSpacingChangeListener implements DialogInterface.OnClickListener {

    private final ColorSetting activity;

    HSpacingChangeListener(ColorSetting activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The tapped item's index is the value stored, so item 2 saves 2.
        SettingManager.getInstance().setHorizontalSpacing(which);
        activity.horizontalSpacingText.setText(String.valueOf(which));
        activity.demoPanel.setH_spacing(which);
        activity.demoPanel.invalidate();
        dialog.dismiss();
    }
}
