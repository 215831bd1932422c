package com.tormelin.zone.style.view.form;

import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Loads the icon of a zero-screen square into its box.
 */
public class SquareIconLoadListener extends AppLogoPullCallback {
    public SquareIconLoadListener(MockSquareFormView formView, ImageView imageView, int size, ViewGroup box) {
        super(formView, imageView, null);
    }
}
