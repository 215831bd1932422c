/*
 * Dims an activity by drawing a black foreground over its window's decor view. It keeps a stack of
 * the positive alpha levels requested, so a call with zero steps back to the level set before the
 * latest one.
 */
package com.tormelin.frame.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import com.tormelin.AlphaSettable;

import java.util.Stack;

public class ActivityAlphaController implements AlphaSettable {

    private Activity activity;

    private Stack<Integer> alphaStack = new Stack<Integer>();

    public ActivityAlphaController(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setAlpha(int alpha) {
        int targetAlpha = alpha;
        // alpha为0时恢复上一层的透明度
        if (alpha == 0 && !alphaStack.empty()) {
            // Example: after setAlpha(100) and then setAlpha(200), setAlpha(0) pops 200 and
            // applies 100 again. A second setAlpha(0) pops 100 and, with the stack empty, applies
            // 0.
            alphaStack.pop();
            if (!alphaStack.isEmpty()) {
                targetAlpha = alphaStack.peek();
            }
        }

        // Only a FrameLayout decor view has a foreground to draw on. With any other decor view
        // nothing is drawn, but the stack is still updated below.
        if (activity.getWindow().getDecorView() instanceof FrameLayout) {
            FrameLayout decorView = ((FrameLayout) activity.getWindow().getDecorView());
            Drawable foreground = decorView.getForeground();
            if (foreground == null) {
                foreground = new ColorDrawable(Color.BLACK);
                decorView.setForeground(foreground);
            }

            try {
                foreground.setAlpha(targetAlpha);
            } catch (Exception e) {
                e.printStackTrace();
            }

            decorView.invalidate();
        }

        // Zero is never pushed, so it only unwinds the stack. Negative values are applied but not
        // pushed.
        if (alpha > 0) {
            alphaStack.push(alpha);
        }
    }

}
