package com.tormelin.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tormelin.R;

/** A book cover image sized by a {@link CoverStyle}, showing a default cover until one is set. */
public class BookCoverLayout extends FrameLayout {

    /** Cover sizes, in dp, with the default cover art of each. */
    public enum CoverStyle {
        SMALL(45, 60), DEFAULT(60, 80), LARGE(75, 100), LARGER(90, 120);

        final int widthDp;
        final int heightDp;

        CoverStyle(int widthDp, int heightDp) {
            this.widthDp = widthDp;
            this.heightDp = heightDp;
        }

        public static int getDefaultCoverResId(CoverStyle style) {
            return style == LARGE || style == LARGER ? R.drawable.defaultbook_cover_b : R.drawable.default_cover;
        }

        public static int getDefaultResId(CoverStyle style) {
            return getDefaultCoverResId(style);
        }

        public static int getDefaultBookCoverResId(CoverStyle style) {
            return getDefaultCoverResId(style);
        }
    }

    protected final ImageView coverView;

    public BookCoverLayout(Context context) {
        this(context, null);
    }

    public BookCoverLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setCoverStyle(CoverStyle.DEFAULT);
    }

    /** Sizes the cover for the style, with a drop shadow. */
    public void setCoverStyle(CoverStyle style) {
        applyStyle(style, true);
    }

    public void setCoverStyleWithoutShadow(CoverStyle style) {
        applyStyle(style, false);
    }

    private void applyStyle(CoverStyle style, boolean shadow) {
        float density = getResources().getDisplayMetrics().density;
        LayoutParams lp = (LayoutParams) coverView.getLayoutParams();
        lp.width = Math.round(style.widthDp * density);
        lp.height = Math.round(style.heightDp * density);
        coverView.setLayoutParams(lp);
        coverView.setElevation(shadow ? 2 * density : 0);
    }

    /** The art shown while no cover is loaded. */
    public void setDefaultBookCoverResId(int resId) {
        coverView.setImageResource(resId);
    }
}
