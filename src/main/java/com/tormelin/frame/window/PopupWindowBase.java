package com.tormelin.frame.window;

import android.app.Activity;
import android.content.Context;

/** A popup window whose holder is a {@link WindowCallbacks.ViewHolderBinder}. */
public abstract class PopupWindowBase<VH extends WindowCallbacks.ViewHolderBinder> extends BaseWindow<VH> {

    public PopupWindowBase(Context context) {
        super(context);
    }

    /** The outermost activity hosting activity (its activity group), or activity itself. */
    protected Activity getToppestActivity(Activity activity) {
        while (activity != null && activity.getParent() != null) {
            activity = activity.getParent();
        }
        return activity;
    }
}
