/*
 * Shows a reply notification bubble in its own window at the top right of an activity, fed by a
 * reply record from the server. update() is the entry point: it skips a repeated source, clears
 * any bubble already showing, and calls show(). show() adds the window, starts the slide-in and
 * binds the data. Two seconds after the slide-in ends, hide(true) slides the bubble back out and
 * dismiss() removes it. dismiss() resets every field, so the same instance can show another
 * bubble.
 */
package com.tormelin.zone.style;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tormelin.AppConfig;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.changu.imageviewlib.roundimageview.newview.RoundImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CommentFloatHelper {
    /**
     * Null whenever no bubble is attached; every method checks it before touching the window.
     */
    private View floatView;
    private WindowManager windowManager;
    /**
     * Latest slide animation, kept so dismiss() can cancel it.
     */
    private ObjectAnimator animator;
    private ProtocolData.Response_8001_MyReplyInfo replyInfo;

    private String lastSource;

    /**
     * Delayed task that starts the slide-out; kept so cancelHide() can remove it before it fires.
     */
    private Runnable hideRunnable;

    /**
     * Fills the avatar and text, and stores the reply's action URL as the view tag, which the
     * click listener reads.
     */
    private void bindData() {
        if (replyInfo != null) {
            RoundImageView header = floatView.findViewById(R.id.header);
            TextView message = floatView.findViewById(R.id.message);

            DrawablePulloverHolder.getPullover().pullForImageView(replyInfo.replyerHead, header);
            message.setText(replyInfo.message);
            floatView.setTag(replyInfo.actionUrl);
        }

        // When this flag is set it overrides any tag set above, even when replyInfo is null, which
        // is why update() still shows the bubble without a reply in that case.
        if (AppConfig.defaultFlag) {
            floatView.setTag("ndaction:tocomment(index=1)");
        }
    }

    private CommentFloatHelper() {
    }

    /**
     * Instances come only from this factory; each one manages at most one bubble at a time.
     */
    public static CommentFloatHelper create() {
        return new CommentFloatHelper();
    }

    private void addFloatView(final Context context) {
        floatView = View.inflate(context, R.layout.comment_float_view, null);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.RGBA_8888;
        // Not-touch-modal lets touches outside the bubble reach the activity, not-focusable keeps
        // key input there, and no-limits lets the view sit past the right screen edge while it is
        // slid out.
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // With TOP|RIGHT gravity, x = 0 pins the bubble to the right edge and y places it 170 dp
        // below the top.
        params.x = 0;
        params.y = AppUtil.dpToPxFrame(170);
        this.windowManager.addView(floatView, params);

        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Runs the stored action only when the tag is a string and the context is a
                // BaseActivity; otherwise the click is just tracked.
                if (view.getTag() instanceof String && context instanceof BaseActivity) {
                    ((BaseActivity) context).executeNdAction(view.getTag().toString());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /**
     * The window manager must be set before addFloatView(), which uses it to attach the view.
     */
    private void show(final Context context) {
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        addFloatView(context);
        slideIn();
        bindData();
    }

    private void slideIn() {
        if (floatView != null) {
            // Posted so that it runs after layout, when getMeasuredWidth() has a real value.
            floatView.post(new Runnable() {
                @Override
                public void run() {
                    // Example: a bubble 240 px wide starts at translationX 240, fully off the
                    // right edge, and moves to 0 over one second.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(floatView, "translationX", floatView.getMeasuredWidth(), 0);
                    animator.setDuration(1000);
                    animator.setRepeatCount(0);
                    animator.start();

                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (floatView != null) {
                                hideRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        hide(true);
                                    }
                                };
                                // The bubble stays in place for 2000 ms before the slide-out
                                // begins.
                                floatView.postDelayed(hideRunnable, 2000);
                            }
                        }
                    });

                    CommentFloatHelper.this.animator = animator;
                }
            });
        }
    }

    private void cancelHide() {
        if (floatView != null && hideRunnable != null) {
            floatView.removeCallbacks(hideRunnable);
        }
    }

    /**
     * 显示评论回复悬浮窗
     */
    public void update(Activity activity, ProtocolData.Response_8001_MyReplyInfo replyInfo, String source) {
        LogUtil.d("activity:" + activity + activity.isFinishing());

        // A repeat call with the source already on screen does nothing; dismiss() clears
        // lastSource, so the same source can show again later.
        if (source.equals(lastSource))
            return;

        this.replyInfo = replyInfo;
        // With no reply and the flag off, it returns before dismiss(), so a bubble already on
        // screen stays.
        if (replyInfo == null && !AppConfig.defaultFlag) {
            return;
        }

        // Removes a bubble still showing from an earlier source; dismiss() clears replyInfo, so
        // it is set again afterwards.
        dismiss();
        this.replyInfo = replyInfo;
        lastSource = source;

        show(activity);
    }

    /**
     * withAnim slides the view out by its measured width over one second and removes it at the
     * end; false removes it at once.
     */
    public void hide(boolean withAnim) {
        if (floatView != null) {
            if (withAnim) {
                final ObjectAnimator animator = ObjectAnimator.ofFloat(floatView, "translationX", 0, floatView.getMeasuredWidth());
                animator.setDuration(1000);
                animator.setRepeatCount(0);
                animator.start();

                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        dismiss();
                    }
                });

                this.animator = animator;
            } else {
                dismiss();
            }
        }
    }

    /**
     * Hides the view and cancels the pending slide-out before removal; a failed removeView is only
     * printed, and the fields are cleared either way.
     */
    public void dismiss() {
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
            cancelHide();

            try {
                windowManager.removeView(floatView);
            } catch (Exception e) {
                e.printStackTrace();
            }

            replyInfo = null;
            floatView = null;
            windowManager = null;
            lastSource = null;

            if (animator != null) {
                animator.cancel();
                animator = null;
            }
        }
    }
}
