package com.tormelin.zone.style.view.form;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Fades in a new row of a mixed form once it is laid out.
 */
public class ItemAnimationRunnable implements Runnable {
    private final View itemView;

    public ItemAnimationRunnable(StyleWinMixFormView formView, View itemView) {
        this.itemView = itemView;
    }

    @Override
    public void run() {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(300L);
        itemView.startAnimation(animation);
    }
}
