/*
 * Listens to the coin animation and asks the sign-in view to slide out when it ends, ignoring
 * start and repeat.
 */
package com.tormelin.zone.style.view.form;

import android.view.animation.Animation;

/**
 * After the coin animation the sign-in form slides away.
 */
public class CoinAnimationListener implements Animation.AnimationListener {
    private final StyleSignInView formView;

    public CoinAnimationListener(StyleSignInView formView) {
        this.formView = formView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Called once at the animation's end, not on each repeat, so the slide-out starts once.
        formView.slideOut();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
