package com.tormelin;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tormelin.common.data.DrawablePulloverHolder;

/**
 * A user's avatar with an optional border and, for VIP users, their head frame drawn over it.
 */
public class UserHeadView extends FrameLayout {
    private final ImageView headView;
    private final ImageView frameView;
    private final GradientDrawable border = new GradientDrawable();
    private int borderWidth = 1;
    private int borderColor;

    public UserHeadView(Context context) {
        this(context, null);
    }

    public UserHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headView = new ImageView(context);
        headView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frameView = new ImageView(context);
        frameView.setScaleType(ImageView.ScaleType.FIT_XY);
        frameView.setVisibility(GONE);
        border.setShape(GradientDrawable.OVAL);
        border.setColor(0);
        addView(headView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(frameView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setHeadResource(int resId) {
        headView.setImageResource(resId);
    }

    public void setHeadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            DrawablePulloverHolder.getPullover().pullForImageView(url, headView);
        }
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        border.setStroke(borderWidth, borderColor);
        headView.setBackground(border);
    }

    public void setBorderColor(int color) {
        borderColor = color;
        border.setStroke(borderWidth, borderColor);
        headView.setBackground(border);
    }

    /** Shows the head frame of a VIP user; others get none. */
    public void setVip(boolean vip, String frameUrl) {
        boolean show = vip && !TextUtils.isEmpty(frameUrl);
        frameView.setVisibility(show ? VISIBLE : GONE);
        if (show) {
            DrawablePulloverHolder.getPullover().pullForImageView(frameUrl, frameView);
        }
    }

    /** VIP flag as sent by the server ("1" or "true"). */
    public void setVip(String vip, String frameUrl) {
        setVip("1".equals(vip) || "true".equalsIgnoreCase(vip), frameUrl);
    }

    /** A VIP level above 0 is a VIP; these users have no frame url. */
    public void setVip(int vipLevel, int vipPoints) {
        setVip(vipLevel > 0, null);
    }
}
