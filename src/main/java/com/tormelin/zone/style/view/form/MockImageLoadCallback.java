package com.tormelin.zone.style.view.form;

import android.widget.ImageView;

/**
 * Loads the picture of a zero-screen rectangle.
 */
public class MockImageLoadCallback extends AppLogoPullCallback {
    public MockImageLoadCallback(MockRectangleFormView formView, ImageView imageView) {
        super(formView, imageView, null);
    }
}
