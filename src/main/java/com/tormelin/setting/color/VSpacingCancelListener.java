package com.tormelin.setting.color;

/** The cancel button of the V spacing dialog. */
class VSpacingCancelListener extends TextSizeCancelListener {

    VSpacingCancelListener(ColorSetting activity) {
        super(activity);
    }
}
