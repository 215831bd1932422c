package com.tormelin.setting.color;

import android.view.View;

/** The button of a font row: checks the font in use, or buys or downloads another. */
class TypefaceAdapterClickListener implements View.OnClickListener {

    private final TypefaceActivity activity;

    TypefaceAdapterClickListener(TypefaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        TypefaceActivity.onTypefaceClick(activity, v);
    }
}
