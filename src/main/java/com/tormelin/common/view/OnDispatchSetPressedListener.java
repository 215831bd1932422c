package com.tormelin.common.view;

import android.view.ViewGroup;

/** Told when a layout passes its pressed state on to its children. */
public interface OnDispatchSetPressedListener {
    void onDispatchSetPressed(ViewGroup view, boolean pressed);
}
