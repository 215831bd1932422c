package com.tormelin.zone.style.view.form;

import android.view.MotionEvent;

import com.tormelin.common.view.OnInterceptTouchListener;

/**
 * While a comment popup is open, a touch on a row only closes it.
 */
public class ItemInterceptTouchListener implements OnInterceptTouchListener {

    public ItemInterceptTouchListener(StyleCommentFormView formView) {
    }

    @Override
    public boolean onInterceptTouch(MotionEvent event) {
        if (StyleCommentFormView.popupShowing && event.getAction() == MotionEvent.ACTION_DOWN) {
            StyleCommentFormView.dismissPopup();
            return true;
        }
        return false;
    }
}
