/*
 * Sets a loaded image as a view's background; a null drawable or bitmap leaves the current
 * background as it is.
 */
package com.tormelin.zone.style.view.form;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.zone.style.view.FormView;

/**
 * Shows a loaded image as the background of a view (an icon or a count label).
 */
public class ImageLoadCallback implements IDrawablePullover.DrawableCallback {
    private final View view;

    /**
     * The form argument is not kept; only the target view is.
     */
    public ImageLoadCallback(FormView formView, View view) {
        this.view = view;
    }

    @Override
    public void onDrawableLoaded(String url, Drawable drawable) {
        if (drawable != null) {
            view.setBackground(drawable);
        }
    }

    @Override
    public void onBitmapLoaded(int displayLen, Bitmap bitmap, String key) {
        if (bitmap != null) {
            // The bitmap is wrapped with the view's resources and goes through the drawable path,
            // with the key passed as the url.
            onDrawableLoaded(key, new BitmapDrawable(view.getResources(), bitmap));
        }
    }
}
