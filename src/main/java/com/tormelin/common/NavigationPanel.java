/*
 * Builds a seek bar in code, appends it to the given container and keeps it hidden until show().
 * The listener hears only moves made by the user, as a percentage. hide() and pause() set the bar
 * to GONE. destroy() takes the bar out of the container it was added to.
 */
package com.tormelin.common;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

/** A seek bar at the bottom of a reader that moves through the book by percentage. */
public class NavigationPanel {
    /**
     * With a max of 100, progress is already a percentage; for example, dragging to the middle
     * reports onScrolled(50).
     */
    private static final int MAX = 100;
    private final ViewGroup container;
    private final SeekBar bar;
    private NavigationScrollListener listener;

    private NavigationPanel(Activity activity, ViewGroup container) {
        this.container = container;
        bar = new SeekBar(activity);
        bar.setMax(MAX);
        bar.setVisibility(View.GONE);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set from code arrives with fromUser false and is not reported. With no
                // listener set, user moves are dropped.
                if (fromUser && listener != null) {
                    listener.onScrolled(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Inside a FrameLayout, gravity pins the bar to the bottom edge. Other containers get
        // plain params and place it by their own rules; a LinearLayout, for example, puts it after
        // its existing children.
        ViewGroup.LayoutParams lp = container instanceof FrameLayout
                ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
                : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bar is added as the last child, so in a FrameLayout it draws above the earlier
        // children.
        container.addView(bar, lp);
    }

    public static NavigationPanel create(Activity activity, ViewGroup container) {
        return new NavigationPanel(activity, container);
    }

    public void setEnabled(boolean enabled) {
        bar.setEnabled(enabled);
    }

    public void setOnScrollListener(NavigationScrollListener l) {
        listener = l;
    }

    /**
     * Both GONE and INVISIBLE count as not showing.
     */
    public boolean isShowing() {
        return bar.getVisibility() == View.VISIBLE;
    }

    public void show() {
        bar.setVisibility(View.VISIBLE);
    }

    public void hide() {
        bar.setVisibility(View.GONE);
    }

    /** Hides the panel while the screen is paused. */
    public void pause() {
        hide();
    }

    public void destroy() {
        container.removeView(bar);
    }
}
