/*
 * Cancelling a size or spacing dialog redraws the preview with the stored values. The dialog id
 * selects which value is restored: 1 for text size, 3 for horizontal spacing, 4 for vertical
 * spacing.
 */
package com.tormelin.setting.color;

import android.content.DialogInterface;

import com.tormelin.setting.SettingManager;

/** A cancelled size or spacing dialog of {@link ColorSetting} puts the preview back to the saved values. */
class DialogCancelListener implements DialogInterface.OnCancelListener {

    private final ColorSetting activity;
    private final int id;

    DialogCancelListener(ColorSetting activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With no preview, there is nothing to put back.
        if (activity.demoPanel == null) {
            return;
        }
        SettingManager settings = SettingManager.getInstance();
        if (id == 1) {
            // A negative stored level is treated as 0, so a level of -1 gives 12 sp.
            activity.demoPanel.setTextsize(Math.max(0, settings.getTextSizeIndex()) + 12);
        } else if (id == 3) {
            activity.demoPanel.setH_spacing(Math.max(0, settings.getHorizontalSpacing()));
        } else if (id == 4) {
            // -1 counts as not set and is shown as 4; any other stored value is used as it is.
            activity.demoPanel.setV_spacing(settings.getVerticalSpacing() != -1 ? settings.getVerticalSpacing() : 4);
        }
        activity.demoPanel.invalidate();
    }
}
