/*
 * Sets itself up as a full-size, focusable popup with a transparent background. show() walks the
 * context's wrapper chain to its activity and places the popup on that activity's decor view at
 * offset 0,0.
 */
package com.tormelin.frame.window;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** A full-window popup over the activity of its context, shown with {@link #show()}. */
public class BasePopupWindow extends PopupWindow {

    protected final Context mContext;

    public BasePopupWindow(Context context) {
        super(context);
        mContext = context;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
    }

    /** Shows the popup over the window of the activity it belongs to. */
    public void show() {
        Activity activity = findActivity(mContext);
        // Gives up quietly when no activity is found, as with an application context, or when the
        // activity is finishing. This avoids anchoring to a window that is going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View anchor = activity.getWindow().getDecorView();
        showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
    }

    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers, such as a theme wrapper around an activity, until an
        // Activity appears. A context that is not a wrapper ends the loop and yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
