/*
 * Shows a square avatar image in a vertically centred row and loads it by URL. setAvatarUrl asks
 * the drawable observer for a cached bitmap first, then falls back to the pullover for a non-empty
 * URL, and otherwise clears the image, so both helpers must be set before it is called for caching
 * or loading to take place. Subclasses reach the pullover through getDrawablePullover to load
 * their own images.
 */
package com.tormelin.zone.style.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.zone.style.StyleDrawableObserver;

/**
 * A user's avatar from a URL, taken from the drawable cache when already loaded. A click on the
 * avatar goes to its own listener.
 */
public class StyleAvatarView extends LinearLayout {
    private final ImageView avatarView;
    private IDrawablePullover drawablePullover;
    private StyleDrawableObserver drawableObserver;

    public StyleAvatarView(Context context) {
        this(context, null);
    }

    public StyleAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        avatarView = new ImageView(context);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // 40 dp in pixels; at a density of 2.0 this is 80 px, and the cast drops any fraction.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        addView(avatarView, new LayoutParams(size, size));
    }

    public void setDrawablePullover(IDrawablePullover pullover) {
        drawablePullover = pullover;
    }

    protected IDrawablePullover getDrawablePullover() {
        return drawablePullover;
    }

    public void setDrawableObserver(StyleDrawableObserver observer) {
        drawableObserver = observer;
    }

    public void setAvatarUrl(String url) {
        // The cache is consulted before the URL is checked for emptiness, so a null or empty URL
        // is still handed to the observer when one is set.
        BitmapDrawable cached = drawableObserver == null ? null : drawableObserver.getCachedDrawable(url);
        if (cached != null) {
            avatarView.setImageDrawable(cached);
        } else if (!TextUtils.isEmpty(url) && drawablePullover != null) {
            drawablePullover.pullForImageView(url, avatarView);
        } else {
            // Without this the previously shown avatar would stay visible when no new image can be
            // found or loaded.
            avatarView.setImageDrawable(null);
        }
    }

    /**
     * Drawable shown over the avatar while pressed; null shows none.
     */
    public void setAvatarSelector(Drawable selector) {
        avatarView.setForeground(selector);
    }

    public void setOnAvatarClickListener(View.OnClickListener listener) {
        avatarView.setOnClickListener(listener);
    }
}
