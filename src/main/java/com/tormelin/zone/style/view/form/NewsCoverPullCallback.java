/*
 * Loads a news cover into the ImageView, passing its url on to AppLogoPullCallback.
 */
package com.tormelin.zone.style.view.form;

import android.widget.ImageView;

import com.tormelin.zone.style.view.FormView;

/**
 * Loads a news cover.
 */
public class NewsCoverPullCallback extends AppLogoPullCallback {
    public NewsCoverPullCallback(FormView formView, ImageView imageView, String url) {
        super(formView, imageView, url);
    }
}
