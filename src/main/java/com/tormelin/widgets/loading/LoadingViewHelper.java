/*
 * Adds a full-size overlay holding a centred ProgressBar to the activity's content view on the
 * first show, then only toggles its visibility. destroy detaches the overlay and drops the
 * activity, after which show does nothing.
 */
package com.tormelin.widgets.loading;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** Shows a centred progress spinner over an activity's content view. */
public class LoadingViewHelper implements LoadingView {

    private Activity activity;
    private View loadingView;

    public LoadingViewHelper(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void show() {
        // Covers both a null activity passed to the constructor and one dropped by destroy.
        if (activity == null) {
            return;
        }
        if (loadingView == null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            // With no content view, nothing is added and loadingView stays null, so the next show
            // tries again.
            if (content == null) {
                return;
            }
            FrameLayout layer = new FrameLayout(activity);
            // Clickable, so touches on the overlay do not reach the content beneath it.
            layer.setClickable(true);
            layer.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            content.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            loadingView = layer;
        }
        loadingView.setVisibility(View.VISIBLE);
        // Raises the overlay above any views added to the content after it was created.
        loadingView.bringToFront();
    }

    @Override
    public void hide() {
        if (loadingView != null) {
            // GONE keeps the overlay attached, so the next show reuses it.
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isShowing() {
        return loadingView != null && loadingView.getVisibility() == View.VISIBLE;
    }

    /** Removes the spinner and lets go of the activity. */
    public void destroy() {
        if (loadingView != null && loadingView.getParent() != null) {
            ((ViewGroup) loadingView.getParent()).removeView(loadingView);
        }
        loadingView = null;
        activity = null;
    }
}
