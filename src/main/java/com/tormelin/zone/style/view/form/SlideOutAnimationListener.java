/*
 * Reloads the style layout once the sign-in form's slide-out animation has ended.
 */
package com.tormelin.zone.style.view.form;

import android.view.animation.Animation;

import com.tormelin.zone.style.view.StyleLayout;

/**
 * After the slide the page reloads without the sign-in form.
 */
public class SlideOutAnimationListener implements Animation.AnimationListener {
    private final StyleSignInView formView;

    public SlideOutAnimationListener(StyleSignInView formView) {
        this.formView = formView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        StyleLayout layout = formView.getStyleLayout();
        if (layout != null) {
            // Runs only at the animation's end, so the slide finishes first; with no layout
            // nothing happens.
            layout.reload(false, false);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
