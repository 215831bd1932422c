package com.tormelin.common.guide;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tormelin.R;
import com.tormelin.storage.StorageManager2;

/**
 * One-time usage guides: a dimming overlay over the page, holding the guide's picture, that goes
 * away on a tap. Each guide is shown once; its key is stored as shown when it appears.
 */
public class GuideHelper {
    private static final String PREFIX = "guide_shown_";

    public enum GuideType {
        viewpager_lr, back_right, book_shelf_foder, book_shelf_file
    }

    public enum GuidePosition {
        back_right
    }

    public static boolean hasShown(Object key) {
        return StorageManager2.getDefault().getBoolean(PREFIX + key, false);
    }

    public static void setShown(Object key) {
        StorageManager2.getDefault().putBoolean(PREFIX + key, true);
    }

    public static void show(Activity activity, GuideType type) {
        showOverlay(activity, null, type, null);
    }

    public static void show(Activity activity, View root, GuideType type) {
        showOverlay(activity, root, type, null);
    }

    public static void showGuide(Activity activity, View root, Object type) {
        showOverlay(activity, root, type, null);
    }

    /**
     * Shows the guide once over root (a ViewGroup) or the page content; onClosed runs when it is
     * tapped away. Returns false when it was shown before or there is no place for it.
     */
    static boolean showOverlay(Activity activity, View root, Object key, final Runnable onClosed) {
        if (activity == null || activity.isFinishing() || hasShown(key)) {
            return false;
        }
        final ViewGroup parent = root instanceof ViewGroup ? (ViewGroup) root
                : (ViewGroup) activity.findViewById(android.R.id.content);
        if (parent == null) {
            return false;
        }
        setShown(key);
        final FrameLayout overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(0x99000000);
        ImageView picture = new ImageView(activity);
        picture.setImageResource(R.drawable.guide_placeholder);
        picture.setScaleType(ImageView.ScaleType.FIT_XY);
        int side = (int) (160 * activity.getResources().getDisplayMetrics().density);
        overlay.addView(picture, new FrameLayout.LayoutParams(side, side, Gravity.CENTER));
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.removeView(overlay);
                if (onClosed != null) {
                    onClosed.run();
                }
            }
        });
        parent.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return true;
    }
}
