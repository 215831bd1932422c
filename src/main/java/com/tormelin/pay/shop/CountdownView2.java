/*
 * Shows a remaining-time countdown as six single-digit text views: tens and ones for hours,
 * minutes and seconds. bindViews must run before setRemainingTime, because it looks up the six
 * digit views under the given root, gives them a shared bordered background with padding and
 * minimum height, and hides the root. setRemainingTime then shows or hides the root depending on
 * the time and writes each digit.
 */
package com.tormelin.pay.shop;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.widgets.DrawableFactory;

public class CountdownView2 {

    TextView hourTens;
    TextView hourOnes;
    TextView minuteTens;
    TextView minuteOnes;
    TextView secondTens;
    TextView secondOnes;

    /**
     * Order is hours, minutes, seconds; this array is only used for the styling loop below.
     */
    TextView[] digitViews;

    private View rootView;

    public void bindViews(View rootView) {

        this.hourTens = rootView.findViewById(R.id.hour0);
        this.hourOnes = rootView.findViewById(R.id.hour1);

        this.minuteTens = rootView.findViewById(R.id.minute0);
        this.minuteOnes = rootView.findViewById(R.id.minute1);

        this.secondTens = rootView.findViewById(R.id.second0);
        this.secondOnes = rootView.findViewById(R.id.second1);

        this.rootView = rootView;

        digitViews = new TextView[] {
                hourTens, hourOnes,
                minuteTens, minuteOnes,
                secondTens, secondOnes,
        };

        // One drawable instance is set as the background of all six digit views.
        GradientDrawable bg = DrawableFactory.createBorderDrawable(rootView.getContext(),
                Color.parseColor("#f7f7f7"),
                Color.parseColor("#333333"),
                AppUtil.dpToPxFrame(0.5f),
                AppUtil.dpToPxFrame(2));
        for (TextView tv : digitViews) {
            ViewCompat.setBackground(tv, bg);
            tv.setPadding(AppUtil.dpToPxFrame(2), 0, AppUtil.dpToPxFrame(2), 0);
            tv.setMinHeight(AppUtil.dpToPxFrame(15));
        }
        // The countdown stays hidden until a positive time is passed in.
        rootView.setVisibility(View.GONE);
    }

    public void setRemainingTime(long seconds) {
        // Zero or negative time hides the root, but the digits are still written below.
        rootView.setVisibility(seconds > 0 ? View.VISIBLE : View.GONE);
        // Hours are capped at 99 so two digits always suffice. For example, 3725 gives 1 h, 125 %
        // 60 = 2 min and 5 s, shown as 01 02 05; 400000 gives 111 h, capped to 99.
        long hour = Math.min(99, seconds / 3600);
        long minute = seconds % 3600 / 60;
        long second = seconds % 60;
        hourTens.setText(String.valueOf(hour / 10));
        hourOnes.setText(String.valueOf(hour % 10));
        minuteTens.setText(String.valueOf(minute / 10));
        minuteOnes.setText(String.valueOf(minute % 10));
        secondTens.setText(String.valueOf(second / 10));
        secondOnes.setText(String.valueOf(second % 10));
    }
}
