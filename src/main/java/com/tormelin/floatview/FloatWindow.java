package com.tormelin.floatview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tormelin.R;
import com.tormelin.mainutil.tutil.AppUtil;

/**
 * The floating action button at the right edge of the home screen. Collapsed, it sits half out
 * of the screen; expanded, it is fully shown. It is shown only while a float action is configured.
 */
public class FloatWindow {

    private final ImageView view;
    private boolean collapsed = true;
    private final int size;
    private final int bottomOffset;

    public FloatWindow(Activity activity, View anchor) {
        float density = activity.getResources().getDisplayMetrics().density;
        size = Math.round(56 * density);
        bottomOffset = Math.round(130 * density);
        view = new ImageView(activity);
        view.setImageResource(R.drawable.act_third);
        ViewGroup parent = anchor instanceof FrameLayout ? (ViewGroup) anchor
                : (ViewGroup) activity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.BOTTOM);
        lp.bottomMargin = bottomOffset;
        if (parent != null) {
            parent.addView(view, lp);
        }
        applyCollapsed();
        update();
        FloatViewManager.getInstance().setWindow(this);
    }

    private void applyCollapsed() {
        view.setTranslationX(collapsed ? size / 2f : 0);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public void expand() {
        collapsed = false;
        applyCollapsed();
    }

    public void collapse() {
        collapsed = true;
        applyCollapsed();
    }

    public void setAlpha(float alpha) {
        view.setAlpha(alpha);
    }

    /** Distance of the window from the bottom of the screen, in pixels. */
    public int getBottomOffset() {
        return bottomOffset;
    }

    /** Shows the window while a float action is configured, hides it otherwise. */
    public void update() {
        view.setVisibility(TextUtils.isEmpty(AppUtil.getFloatActionUrl()) ? View.GONE : View.VISIBLE);
    }

    public void refresh() {
        update();
    }

    public void resume() {
        collapse();
        update();
    }

    public void hide() {
        view.setVisibility(View.GONE);
    }

    public void destroy() {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        FloatViewManager.getInstance().setWindow(null);
    }
}
