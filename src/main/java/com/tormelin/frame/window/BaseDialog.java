/*
 * Adds nothing to BaseWindow; construction, layering and dismissal all come from there.
 */
package com.tormelin.frame.window;

import android.content.Context;

/** A centred dialog-like window. */
public abstract class BaseDialog<VH extends BaseWindow.ViewBinder> extends BaseWindow<VH> {

    public BaseDialog(Context context) {
        super(context);
    }
}
