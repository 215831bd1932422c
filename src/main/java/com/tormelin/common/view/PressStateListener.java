package com.tormelin.common.view;

import android.view.View;

/** Told when a view is pressed down or let go. */
public interface PressStateListener {
    void onPressChanged(View v, boolean down);
}
