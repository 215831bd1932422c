package com.tormelin.setting.color;

import android.content.DialogInterface;

import com.tormelin.setting.SettingManager;

/** Saves the picked line spacing (item index + 1, as the list starts at 1) and shows it. */
class VSpacingChangeListener implements DialogInterface.OnClickListener {

    private final ColorSetting activity;

    VSpacingChangeListener(ColorSetting activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int spacing = which + 1;
        SettingManager.getInstance().setVerticalSpacing(spacing);
        activity.verticalSpacingText.setText(String.valueOf(spacing));
        activity.demoPanel.setV_spacing(spacing);
        activity.demoPanel.invalidate();
        dialog.dismiss();
    }
}
