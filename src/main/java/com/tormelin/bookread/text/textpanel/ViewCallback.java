/*
 * Callback for asking a view to lay out again and for reporting visibility changes.
 */
package com.tormelin.bookread.text.textpanel;

public interface ViewCallback {

    public void requestLayout();

    public void onVisibilityChanged(boolean visibility);

}
