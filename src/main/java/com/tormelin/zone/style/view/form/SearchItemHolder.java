package com.tormelin.zone.style.view.form;

import android.widget.ImageView;

/**
 * Loads the icon of a home tab item.
 */
public class SearchItemHolder extends AppLogoPullCallback {
    public SearchItemHolder(MockTabHomeFormView formView, ImageView imageView) {
        super(formView, imageView, null);
    }
}
