/*
 * Closes the guide popup on the back key and consumes that key, and other keys pass through.
 */
package com.tormelin.zone.style.view.form;

import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * The back key closes the guide.
 */
public class GuideDismissKeyListener implements View.OnKeyListener {
    private final PopupWindow popupWindow;

    public GuideDismissKeyListener(MockTabRprcoFormView formView, PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the back key-up acts, so one press dismisses once, and the key-down returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            popupWindow.dismiss();
            return true;
        }
        return false;
    }
}
