/*
 * Builds all of its views in code: a 48dp back arrow on the left, a centred title and a tab row in
 * the same centre spot, a right-hand TextView button hidden until it is set up, and a 1px divider
 * along the bottom edge. Tabs read from the navTabs attribute replace the title. Tapping an
 * unselected tab moves the selection and reports its index and text to the TabChangeListener. The
 * right-button setters all end by making the button visible.
 */
package com.tormelin.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.zone.adapter.creator.widget.NavigationView;

/**
 * Top bar of a screen: a back button on the left (finishing the activity unless another listener
 * is set), a title or a row of tabs in the middle and an optional text/icon button on the right.
 * Tabs come from the {@code navTabs} string-array attribute.
 */
public class NavigationBar extends RelativeLayout {

    /**
     * By default a click finishes the activity; setUpLeftListener replaces that listener entirely.
     */
    private final ImageView upLeftView;
    private final TextView titleView;
    private final TextView upRightView;
    private final LinearLayout tabGroup;
    private final View divider;
    /**
     * Stays empty unless the navTabs attribute is given, so the tab setters do nothing on a bar
     * created in code.
     */
    private TextView[] tabViews = new TextView[0];
    private NavigationView.TabChangeListener tabChangeListener;

    public NavigationBar(Context context) {
        this(context, null);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both sizes are in px from dp; at density 2.0 the bar height is 96 px.
        int height = dp(48);
        int pad = dp(12);
        setBackgroundColor(Color.WHITE);

        upLeftView = new ImageView(context);
        upLeftView.setImageResource(R.drawable.arrow_left);
        upLeftView.setScaleType(ImageView.ScaleType.CENTER);
        upLeftView.setPadding(pad, 0, pad, 0);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        lp.addRule(ALIGN_PARENT_LEFT);
        addView(upLeftView, lp);
        upLeftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes only when the context is an Activity; in any other context the default
                // back click does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.BLACK);
        titleView.setSingleLine();
        titleView.setGravity(Gravity.CENTER);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        lp.addRule(CENTER_HORIZONTAL);
        addView(titleView, lp);

        // The tab row has the same position rules as the title; setTabs hides the title so the two
        // never overlap.
        tabGroup = new LinearLayout(context);
        tabGroup.setGravity(Gravity.CENTER_VERTICAL);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        lp.addRule(CENTER_HORIZONTAL);
        addView(tabGroup, lp);

        upRightView = new TextView(context);
        upRightView.setGravity(Gravity.CENTER);
        upRightView.setPadding(pad, 0, pad, 0);
        // Stays GONE until setUpRightListener, setUpRightViewBg or setUpRightView shows it.
        upRightView.setVisibility(GONE);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(30));
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(CENTER_VERTICAL);
        lp.rightMargin = pad;
        addView(upRightView, lp);

        divider = new View(context);
        divider.setBackgroundColor(0xffe5e5e5);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        // A top margin of the bar height minus 1 puts the 1px divider on the bar's last pixel row
        // without a below rule.
        lp.topMargin = height - 1;
        addView(divider, lp);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavigationBar);
            CharSequence[] tabs = a.getTextArray(R.styleable.NavigationBar_navTabs);
            // Only the text array read before this is used afterward, so the TypedArray can be
            // recycled here.
            a.recycle();
            if (tabs != null) {
                setTabs(tabs);
            }
        }
    }

    private int dp(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    private void setTabs(CharSequence[] tabs) {
        titleView.setVisibility(GONE);
        tabViews = new TextView[tabs.length];
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(tabs[i]);
            tab.setGravity(Gravity.CENTER);
            // Selected tabs are drawn in blue and the others in grey; setSelected switches between
            // the two colours.
            tab.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                    new int[]{0xff3399ff, 0xff666666}));
            // The first tab starts selected without any callback.
            tab.setSelected(i == 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            tabGroup.addView(tab);
            tabViews[i] = tab;
        }
    }

    private void selectTab(int index) {
        // Tapping the tab that is already selected does nothing, so the listener hears only real
        // changes.
        if (tabViews[index].isSelected()) {
            return;
        }
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == index);
        }
        if (tabChangeListener != null) {
            // The tab text is passed as a String.
            tabChangeListener.onTabChanged(index, String.valueOf(tabViews[index].getText()));
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setUpLeftListener(OnClickListener listener) {
        upLeftView.setOnClickListener(listener);
    }

    public void setUpRightListener(OnClickListener listener) {
        upRightView.setOnClickListener(listener);
        // Any listener, even null, makes the button visible.
        upRightView.setVisibility(VISIBLE);
    }

    public boolean isUpLeftView(View view) {
        return view == upLeftView;
    }

    public boolean isUpRightView(View view) {
        return view == upRightView;
    }

    public void setRightEnable(boolean enable) {
        upRightView.setEnabled(enable);
    }

    public void setUpRightViewBg(Drawable background) {
        upRightView.setBackgroundDrawable(background);
        upRightView.setVisibility(VISIBLE);
    }

    public void setUpRightViewTextColor(ColorStateList colors) {
        if (colors != null) {
            upRightView.setTextColor(colors);
        }
    }

    /** Shows the right button; 0 leaves out the icon, text, background or colour. */
    public void setUpRightView(int iconRes, int textRes, int backgroundRes, int textColorRes, OnClickListener listener) {
        // A resource id of 0 becomes null; the overload below then clears the icon, text or
        // background for that slot.
        setUpRightView(iconRes != 0 ? getResources().getDrawable(iconRes) : null,
                textRes != 0 ? getResources().getString(textRes) : null,
                backgroundRes != 0 ? getResources().getDrawable(backgroundRes) : null, textColorRes, listener);
    }

    public void setUpRightView(Drawable icon, String text, Drawable background, int textColorRes, OnClickListener listener) {
        upRightView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        upRightView.setText(text);
        upRightView.setBackgroundDrawable(background);
        // A colour resource of 0 keeps the button's current text colour.
        if (textColorRes != 0) {
            upRightView.setTextColor(getResources().getColorStateList(textColorRes));
        }
        // Ending here shows the button and installs the listener for both overloads.
        setUpRightListener(listener);
    }

    /** Sets the bar background's opacity (0..255) and whether the bottom divider shows. */
    public void setBarOpaque(int alpha, boolean showDivider) {
        if (getBackground() != null) {
            // The drawable is mutated so the alpha change is not shared with other users of the
            // same drawable state; 0 is fully transparent and 255 is fully opaque.
            getBackground().mutate().setAlpha(alpha);
        }
        divider.setVisibility(showDivider ? VISIBLE : GONE);
    }

    public TextView[] getTabViews() {
        return tabViews;
    }

    /**
     * The size is in pixels, not sp.
     */
    public void setTabTextSize(int px) {
        for (TextView tab : tabViews) {
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        }
    }

    public void setTabPadding(int left, int top, int right, int bottom) {
        for (TextView tab : tabViews) {
            tab.setPadding(left, top, right, bottom);
        }
    }

    public void setTabChangeListener(NavigationView.TabChangeListener listener) {
        tabChangeListener = listener;
    }
}
