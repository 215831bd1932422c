/*
 * Mirrors touches onto a view's pressed state without consuming the touch.
 */
package com.tormelin.zone.style.view.form;

import android.view.MotionEvent;
import android.view.View;

import com.tormelin.zone.style.view.FormView;

/**
 * Shows the pressed state of an item (or the given row) while it is touched.
 */
public class ItemTouchListener implements View.OnTouchListener {
    private final View target;

    public ItemTouchListener(FormView formView) {
        // A null target makes the touched view itself show the press.
        this(formView, null);
    }

    public ItemTouchListener(FormView formView, View target) {
        this.target = target;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        View view = target != null ? target : v;
        // The masked action keeps pointer-index bits from hiding DOWN, UP or CANCEL.
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            view.setPressed(true);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            view.setPressed(false);
        }
        // Returning false lets click handling still receive the event.
        return false;
    }
}
