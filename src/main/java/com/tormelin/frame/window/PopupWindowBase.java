package com.tormelin.frame.window;

import android.content.Context;

/** A popup window whose holder is a {@link WindowCallbacks.ViewHolderBinder}. */
public abstract class PopupWindowBase<VH extends WindowCallbacks.ViewHolderBinder> extends BaseWindow<VH> {

    public PopupWindowBase(Context context) {
        super(context);
    }
}
