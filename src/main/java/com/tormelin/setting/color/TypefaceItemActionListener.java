package com.tormelin.setting.color;

import android.view.View;

/** Buys or downloads the font the view is tagged with. */
class TypefaceItemActionListener implements View.OnClickListener {

    private final TypefaceActivity activity;

    TypefaceItemActionListener(TypefaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof TypefaceEntity) {
            TypefaceActivity.requestPurchase(activity, (TypefaceEntity) v.getTag(), true);
        }
    }
}
