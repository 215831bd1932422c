/*
 * Adds to a book cover layout a mask image pinned to the top end corner and a name label at the
 * bottom, hidden until a name is set. Cover and mask both go through load, which hands a non-empty
 * URL to the pullover and otherwise shows the default art on the cover or clears the mask. The
 * default resource id is kept here so load can reapply it, and the pressed state dims the cover
 * unless that is turned off.
 */
package com.tormelin.zone.style.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.BookCoverLayout;

/**
 * Book cover of the style pages: the cover image from a URL over the default art, an optional
 * mask image (a corner badge) and an optional book name under the cover.
 */
public class StyleBookCoverView extends BookCoverLayout {
    private IDrawablePullover drawablePullover;
    private final ImageView maskView;
    private final TextView nameView;
    private int defaultResId;
    /**
     * Dimming while pressed is on until setIsNeedImageSelector(false) is called.
     */
    private boolean pressedDim = true;

    public StyleBookCoverView(Context context) {
        this(context, null);
    }

    public StyleBookCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskView = new ImageView(context);
        addView(maskView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        nameView = new TextView(context);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setMaxLines(2);
        nameView.setVisibility(GONE);
        addView(nameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setDrawablePullover(IDrawablePullover pullover) {
        drawablePullover = pullover;
    }

    @Override
    public void setDefaultBookCoverResId(int resId) {
        // Stored here as well as in the superclass so load can show the default art when there is
        // no URL or no pullover.
        defaultResId = resId;
        super.setDefaultBookCoverResId(resId);
    }

    /**
     * Loads the cover; an empty URL shows the default art.
     */
    public void setImageUrl(String url) {
        load(url, coverView);
    }

    public void setMainImageUrl(String url) {
        setImageUrl(url);
    }

    public void setBookCover(String url, int defaultResId, IDrawablePullover pullover) {
        // The pullover is assigned before loading so the setImageUrl call below can use it; a null
        // pullover makes the cover show the default art.
        drawablePullover = pullover;
        // Zero keeps the current default art; only a non-zero id replaces it.
        if (defaultResId != 0) {
            setDefaultBookCoverResId(defaultResId);
        }
        setImageUrl(url);
    }

    public void setMaskImageUrl(String url) {
        maskView.setVisibility(TextUtils.isEmpty(url) ? GONE : VISIBLE);
        load(url, maskView);
    }

    private void load(String url, ImageView view) {
        if (TextUtils.isEmpty(url) || drawablePullover == null) {
            // With no default set (0) the cover keeps whatever image it already shows, while the
            // mask is always cleared.
            if (view == coverView && defaultResId != 0) {
                view.setImageResource(defaultResId);
            } else if (view != coverView) {
                view.setImageDrawable(null);
            }
            return;
        }
        drawablePullover.pullForImageView(url, view);
    }

    public void setBookName(String name) {
        nameView.setText(name);
        nameView.setVisibility(TextUtils.isEmpty(name) ? GONE : VISIBLE);
    }

    public void setLines(int lines) {
        nameView.setMaxLines(lines);
    }

    /**
     * With the selector the cover dims while pressed.
     */
    public void setIsNeedImageSelector(boolean need) {
        pressedDim = need;
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
        // While pressed with dimming on the cover draws at 180 of 255, about 71% opacity;
        // otherwise it is fully opaque.
        coverView.setImageAlpha(pressedDim && pressed ? 180 : 255);
    }

    /**
     * Back to the empty cover: default art, no mask, no name.
     */
    public void reset() {
        // With null each part falls back: the cover shows the default art if one is set, the mask
        // is hidden and cleared, and the name is hidden.
        setImageUrl(null);
        setMaskImageUrl(null);
        setBookName(null);
    }
}
