package com.tormelin.zone.style.view.form;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Loads a comment icon as the view's background, as cached icons are shown.
 */
public class IconPullCallback extends AppLogoPullCallback {
    public IconPullCallback(StyleCommentFormView formView, ImageView imageView) {
        super(formView, imageView, null);
    }

    @Override
    void show(Drawable drawable) {
        imageView.setBackground(drawable);
    }
}
