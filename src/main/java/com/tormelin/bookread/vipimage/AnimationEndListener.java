package com.tormelin.bookread.vipimage;

import android.view.animation.Animation;

/** When the control bar has slid in, it takes the focus for the keys. */
public class AnimationEndListener implements Animation.AnimationListener {
    private final VipImage image;

    public AnimationEndListener(VipImage image) {
        this.image = image;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        image.controlBar.requestFocus();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
