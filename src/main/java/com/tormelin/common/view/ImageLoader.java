package com.tormelin.common.view;

import android.widget.ImageView;

import com.tormelin.common.data.DrawablePulloverHolder;

/** Loads a network image into an image view. */
public class ImageLoader {

    public static void loadImage(ImageView view, String url) {
        DrawablePulloverHolder.getPullover().pullForImageView(url, view);
    }
}
