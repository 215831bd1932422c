package com.tormelin.zone.style.view;

import android.view.View;

/**
 * Asked for the next page of a form; disabled while that page loads.
 */
public interface OnStyleViewMoreListener {
    void onMore(View view);

    void setEnabled(boolean enabled);
}
