/*
 * Passes a url, a placeholder drawable and a target ImageView to the given pullover's
 * four-argument placeholder overload, with a null display callback.
 */
package com.tormelin.common.data;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public final class PulloverImageHelper {

    /**
     * 由{@link IDrawablePullover} 将地址为url的资源拉取到imageView中，资源未加载出来之前用drawable占位
     */
    public static void pullDrawableInto(IDrawablePullover pullover, String url, Drawable placeHolderDrawable, ImageView targetImageView) {
        pullover.pullForImageView(url, placeHolderDrawable, targetImageView, null);
    }

}
