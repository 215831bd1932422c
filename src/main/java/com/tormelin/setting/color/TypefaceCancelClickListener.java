/*
 * Click listener that finishes the font list activity, closing that screen.
 */
package com.tormelin.setting.color;

import android.view.View;

/** The back button of the font list. */
class TypefaceCancelClickListener implements View.OnClickListener {

    private final TypefaceActivity activity;

    TypefaceCancelClickListener(TypefaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
