package com.tormelin.setting.color;

import com.tormelin.shakeshare.RefreshListener;

/** A pull on the font list loads its page again. */
class TypefaceRefreshListener implements RefreshListener {

    private final TypefaceActivity activity;

    TypefaceRefreshListener(TypefaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        TypefaceActivity.reloadPage(activity);
    }
}
