package com.tormelin.setting.color;

/** The cancel button of the H spacing dialog. */
class HSpacingCancelListener extends TextSizeCancelListener {

    HSpacingCancelListener(ColorSetting activity) {
        super(activity);
    }
}
