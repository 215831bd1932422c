/*
 * Receives images from a drawable loader, shows each non-null one in a single ImageView and, for
 * bitmap drawables, stores it under its URL in the form's drawable observer when the form has one.
 * Bitmap results are wrapped in a BitmapDrawable and passed to the drawable path, so both
 * callbacks share the same show-and-cache steps.
 */
package com.tormelin.zone.style.view.form;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.zone.style.view.FormView;

/**
 * Puts a loaded image into its view and keeps it in the form's drawable cache.
 */
public class AppLogoPullCallback implements IDrawablePullover.DrawableCallback {
    final FormView formView;
    final ImageView imageView;

    public AppLogoPullCallback(FormView formView, ImageView imageView, String url) {
        this.formView = formView;
        this.imageView = imageView;
    }

    @Override
    public void onDrawableLoaded(String url, Drawable drawable) {
        // A null drawable leaves the view's current image in place and caches nothing.
        if (drawable == null) {
            return;
        }
        show(drawable);
        if (drawable instanceof BitmapDrawable && formView.getStyleDrawableObserver() != null) {
            formView.getStyleDrawableObserver().put(url, (BitmapDrawable) drawable);
        }
    }

    @Override
    public void onBitmapLoaded(int displayLen, Bitmap bitmap, String key) {
        if (bitmap != null) {
            onDrawableLoaded(key, new BitmapDrawable(imageView.getResources(), bitmap));
        }
    }

    void show(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }
}
