package com.tormelin.floatview;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.tormelin.home.HomeMenuHelper;

/**
 * A floating menu button at the right edge of the home screen, placed {@link #getBottomOffset()}
 * pixels above the bottom. A tap opens it fully; collapsed, it sits half out of the screen.
 */
public abstract class FloatMenuHelper {

    private final DrawerLayout drawerLayout;
    private ImageView view;
    private boolean collapsed = true;
    private final int size;

    public FloatMenuHelper(Activity activity, DrawerLayout drawerLayout, HomeMenuHelper homeMenu) {
        this.drawerLayout = drawerLayout;
        size = Math.round(48 * activity.getResources().getDisplayMetrics().density);
        view = new ImageView(activity);
        view.setImageResource(android.R.drawable.ic_menu_more);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (collapsed) {
                    expand();
                } else {
                    collapse();
                }
            }
        });
        ViewGroup parent = activity.findViewById(android.R.id.content);
        if (parent != null) {
            parent.addView(view, new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.BOTTOM));
        }
        collapse();
    }

    /** Distance of the button from the bottom of the screen, in pixels. */
    public abstract int getBottomOffset();

    public boolean isCollapsed() {
        return collapsed;
    }

    private void expand() {
        collapsed = false;
        view.setTranslationX(0);
    }

    public void collapse() {
        collapsed = true;
        view.setTranslationX(size / 2f);
    }

    public void setAlpha(float alpha) {
        view.setAlpha(alpha);
    }

    /** Places the button again, hidden while the drawer is open. */
    public void refresh() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (lp != null) {
            lp.bottomMargin = getBottomOffset();
            view.setLayoutParams(lp);
        }
        boolean drawerOpen = drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START);
        view.setVisibility(drawerOpen ? View.GONE : View.VISIBLE);
    }

    public void destroy() {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
