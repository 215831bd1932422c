/*
 * Holds one clickable text row per topic string. A tap on a row passes the topic text to
 * ActionRouter. showDefault empties and hides the list, and setTopics rebuilds and shows it.
 */
package com.tormelin.home.newmenu;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.frameutil.ActionRouter;

import java.util.ArrayList;

/**
 * The topic list of the side menu: one row per topic the server sends (its text, or an action
 * it opens); without topics the list is empty.
 */
public class HeadMenuLinearLayout extends LinearLayout {
    private final Activity activity;
    private final int menuWidth;

    public HeadMenuLinearLayout(Activity activity, IDrawablePullover pullover, int width) {
        super(activity);
        this.activity = activity;
        // This width is used for every topic row.
        this.menuWidth = width;
        setOrientation(VERTICAL);
    }

    public void showDefault() {
        removeAllViews();
        setVisibility(GONE);
    }

    public void setTopics(ArrayList<String> topics) {
        // The old rows are dropped first, so calling this repeatedly does not pile up rows. The
        // topics list must not be null, or the loop throws.
        removeAllViews();
        // The side padding is 16 dp and the top and bottom padding is half of that; a density of 3
        // gives 48 px and 24 px.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        for (final String topic : topics) {
            TextView row = new TextView(activity);
            row.setText(topic);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row passes its topic string to ActionRouter unchanged.
                    ActionRouter.getInstance().route(activity, topic);
                }
            });
            addView(row, new LayoutParams(menuWidth, LayoutParams.WRAP_CONTENT));
        }
        // The list becomes visible even when topics is empty.
        setVisibility(VISIBLE);
    }

    /** Thin dividers between the topic rows. */
    public void setMenuLVDividerHeight() {
        // A plain ColorDrawable reports no intrinsic height, and LinearLayout uses that value as
        // the divider thickness, so it is overridden to 1 px.
        ColorDrawable divider = new ColorDrawable(0x1F000000) {
            @Override
            public int getIntrinsicHeight() {
                return 1;
            }
        };
        setDividerDrawable(divider);
        setShowDividers(SHOW_DIVIDER_MIDDLE);
    }
}
