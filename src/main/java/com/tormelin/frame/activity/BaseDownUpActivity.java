/*
 * Hosts subclass content in a translucent screen whose inner layout slides up when opened and
 * slides down before the activity really finishes. onCreate sets the theme before super.onCreate,
 * inflates the base layout, adds the subclass view and calls onCreateContent. Only after that does
 * it prepare the animations, so the subclass can still change the duration or the enter choice.
 * finish only starts the slide-out; its end listener calls the platform finish. A click on the
 * container view also calls finish.
 */
package com.tormelin.frame.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.tormelin.frame.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 内容从底部滑入、关闭时向下滑出的Activity基类。
 */
public abstract class BaseDownUpActivity extends BaseActivity {

    private ViewGroup mainLayout;
    /**
     * The in animation moves the layout from one full height of itself below up into place; the
     * out animation does the reverse.
     */
    private TranslateAnimation inAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
    private TranslateAnimation outAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 1.0f);

    private boolean isAnimating = false;
    /**
     * Duration in ms for both animations. initAnimations reads it after onCreateContent, and
     * finish reads it again on each exit.
     */
    private long animDuration = 200l;
    private boolean playEnterAnimation = true;

    protected abstract View createContentView();

    protected abstract void onCreateContent(Bundle savedInstanceState);

    private void updatePlayEnterAnimation() {
        playEnterAnimation = isPlayEnterAnimation();
    }

    public boolean isPlayEnterAnimation() {
        return true;
    }

    private void initAnimations() {
        mainLayout.setAnimation(inAnimation);
        inAnimation.setDuration(animDuration);
        // When isPlayEnterAnimation returns false, the slide-in is attached but not started until
        // startEnterAnimation starts it.
        if (playEnterAnimation) {
            inAnimation.start();
        }

        outAnimation.setDuration(animDuration);
        outAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
                // Calls the platform finish directly, because this class's finish would only start
                // the slide-out again.
                BaseDownUpActivity.super.finish();
            }
        });
    }

    private void initView() {
        findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mainLayout = (ViewGroup) findViewById(R.id.main_layout);
        mainLayout.addView(createContentView());
    }

    public void startEnterAnimation() {
        // Acts only when the slide-in was held back, then sets the flag so a second call does
        // nothing.
        if (!playEnterAnimation) {
            if (inAnimation != null)
                inAnimation.start();
            playEnterAnimation = true;
        }
    }

    protected void setAnimDuration(long animDuration) {
        this.animDuration = animDuration;
    }

    @Override
    public boolean isNeedExcuteFlingExit() {
        return false;
    }

    @Override
    public void enterAnimation() {
        // Both window transitions hold, so only the layout's own slides are seen.
        overridePendingTransition(com.tormelin.frame.R.anim.hold, com.tormelin.frame.R.anim.hold);
    }

    @Override
    public void exitAnimation() {
        overridePendingTransition(com.tormelin.frame.R.anim.hold, com.tormelin.frame.R.anim.hold);
    }

    @Override
    public void finish() {
        if (outAnimation != null) {
            // Calls made while the slide-out runs are ignored. The real finish happens in the end
            // listener, so the activity stays open for animDuration ms.
            if (!isAnimating) {
                outAnimation.setDuration(animDuration);
                outAnimation.setFillAfter(true);
                mainLayout.setAnimation(outAnimation);
                mainLayout.startAnimation(outAnimation);
            }
        } else {
            super.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent theme is set before super.onCreate so the window is created with it.
        setTheme(R.style.Theme_Translucent);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.base_down_up_layout);
        initView();
        onCreateContent(savedInstanceState);

        updatePlayEnterAnimation();
        initAnimations();
    }

}
