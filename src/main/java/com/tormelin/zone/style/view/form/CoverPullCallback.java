package com.tormelin.zone.style.view.form;

import android.widget.ImageView;

/**
 * Loads a book cover of a mixed form.
 */
public class CoverPullCallback extends AppLogoPullCallback {
    public CoverPullCallback(StyleWinMixFormView formView, ImageView imageView, String url) {
        super(formView, imageView, url);
    }
}
