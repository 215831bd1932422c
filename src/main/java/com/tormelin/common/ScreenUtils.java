package com.tormelin.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

/** Screen offsets of the status bar area. */
public class ScreenUtils {
    /** Receives the top of the window's visible frame once the window has been laid out. */
    public interface OrientationCallback {
        void onOrientationChanged(int orientation);
    }

    /** Posts to the window and hands the callback the top of its visible frame, i.e. the status bar height. */
    public static void fetchOrientation(Activity activity, final OrientationCallback callback) {
        final View decor = activity.getWindow().getDecorView();
        decor.post(new Runnable() {
            @Override
            public void run() {
                Rect frame = new Rect();
                decor.getWindowVisibleDisplayFrame(frame);
                callback.onOrientationChanged(frame.top);
            }
        });
    }

    public static int getStatusBarHeight(Context context) {
        return StatusBarUtil.getStatusBarHeight(context);
    }

    /** Screen y where the content of a window below the status bar starts. */
    public static int getTopOffset() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
