package com.tormelin.zone.style.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.common.data.IDrawablePullover;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small icon with a label. The text given to setIcon may carry the icon as an HTML img tag,
 * e.g. {@code <img src="http://.../coin.png"/>120}; a bare URL is an icon without label.
 */
public class IconView extends LinearLayout {
    private static final Pattern IMG = Pattern.compile("<img[^>]*src=['\"]?([^'\" >]+)[^>]*>", Pattern.CASE_INSENSITIVE);

    private final ImageView iconView;
    private final TextView labelView;
    private IDrawablePullover drawablePullover;
    private int horizontalGap;
    private boolean horizontalAlign = true;

    public IconView(Context context) {
        this(context, null);
    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        labelView = new TextView(context);
        labelView.setSingleLine();
        labelView.setEllipsize(TextUtils.TruncateAt.END);
        initLayout();
    }

    /**
     * Puts the icon and label in the view, icon first.
     */
    public void initLayout() {
        removeAllViews();
        setOrientation(horizontalAlign ? HORIZONTAL : VERTICAL);
        ViewGroup.LayoutParams iconLp = iconView.getLayoutParams();
        addView(iconView, iconLp == null
                ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                : new LayoutParams(iconLp.width, iconLp.height));
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (horizontalAlign) {
            lp.leftMargin = horizontalGap;
        } else {
            lp.topMargin = horizontalGap;
        }
        addView(labelView, lp);
    }

    public void setDrawablePullover(IDrawablePullover pullover) {
        drawablePullover = pullover;
    }

    /**
     * Icon beside the label (true) or above it (false).
     */
    public void setIconHorizontalAlign(boolean horizontal) {
        horizontalAlign = horizontal;
        initLayout();
    }

    public void setHorizontalGap(int gap) {
        horizontalGap = gap;
        initLayout();
    }

    public void setIconShape(int width, int height) {
        LayoutParams lp = (LayoutParams) iconView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        iconView.setLayoutParams(lp);
    }

    public void setLabelColor(int normal, int selected) {
        setLabelColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}}, new int[]{selected, normal}));
    }

    public void setLabelColor(ColorStateList colors) {
        labelView.setTextColor(colors);
    }

    /**
     * Colours of the day and night skins; the view uses the first.
     */
    public void setLabelColor(ColorStateList colors, ColorStateList nightColors) {
        setLabelColor(colors);
    }

    /**
     * Label size in sp.
     */
    public void setLabelTextSize(float size) {
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setLabelTextSize(int size) {
        setLabelTextSize((float) size);
    }

    /**
     * Sizes of the normal and the selected state; the view uses the first.
     */
    public void setLabelTextSize(float size, float selectedSize) {
        setLabelTextSize(size);
    }

    public void setIcon(String text) {
        String url = null;
        String label = text == null ? "" : text;
        Matcher m = IMG.matcher(label);
        if (m.find()) {
            url = m.group(1);
            label = m.replaceAll("");
        } else if (label.startsWith("http://") || label.startsWith("https://")) {
            url = label;
            label = "";
        }
        iconView.setVisibility(url == null ? GONE : VISIBLE);
        if (url != null && drawablePullover != null) {
            drawablePullover.pullForImageView(url, iconView);
        }
        setTextRight(Html.fromHtml(label));
    }

    /**
     * An icon from its URL (the placeholder until it loads) beside a label.
     */
    public void setIconText(Drawable placeholder, String iconUrl, String text) {
        iconView.setImageDrawable(placeholder);
        iconView.setVisibility(TextUtils.isEmpty(iconUrl) && placeholder == null ? GONE : VISIBLE);
        if (!TextUtils.isEmpty(iconUrl) && drawablePullover != null) {
            drawablePullover.pullForImageView(iconUrl, iconView);
        }
        setTextRight(text);
    }

    /**
     * A label alone; the icon slot keeps the given size but shows nothing.
     */
    public void setText(CharSequence text, int iconSize) {
        setIconShape(iconSize, iconSize);
        iconView.setImageDrawable(null);
        iconView.setVisibility(VISIBLE);
        setTextRight(text);
    }

    /**
     * The label beside the icon.
     */
    public void setTextRight(CharSequence text) {
        labelView.setText(text);
        labelView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }
}
