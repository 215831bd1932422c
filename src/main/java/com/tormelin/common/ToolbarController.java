package com.tormelin.common;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;

/** Shows and hides a reader's toolbar views and keeps the window's full-screen flag in step. */
public class ToolbarController {
    private static final long FADE_MS = 200;
    private final Activity activity;
    private View[] views = new View[0];
    private ToolbarListener listener;

    private ToolbarController(Activity activity) {
        this.activity = activity;
    }

    public static ToolbarController create(Activity activity) {
        return new ToolbarController(activity);
    }

    public void setToolbarListener(ToolbarListener l) {
        listener = l;
    }

    public void setToolbarViews(View[] toolbarViews) {
        views = toolbarViews;
    }

    /** Sets or clears the window's full-screen flag. */
    public void update(boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Fades the toolbar views in (show) or out, then applies the full-screen setting. */
    public void updateAnimated(boolean show, boolean fullScreen) {
        for (View v : views) {
            if (v != null && (v.getVisibility() == View.VISIBLE) != show) {
                AlphaAnimation fade = show ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
                fade.setDuration(FADE_MS);
                v.startAnimation(fade);
                v.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
        update(fullScreen);
        if (listener != null) {
            listener.onToolbarVisibilityChanged(show);
        }
    }
}
