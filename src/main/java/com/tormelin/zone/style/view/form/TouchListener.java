/*
 * Drives an ad banner's pager from touch events, reading the form's pager layout and item list
 * directly. A drag stops the auto-scroll timer, and the drag's end restarts it only when there is
 * more than one item. A tap runs the link of the tapped item.
 */
package com.tormelin.zone.style.view.form;

import android.view.MotionEvent;

import com.tormelin.common.view.SingleTouchListener;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.utilfile.netprotocol.PortalItemUtil;

/**
 * Touches on a banner: the timer rests while it is dragged, and a tap opens the page's item.
 */
public class TouchListener implements SingleTouchListener {
    private final StyleWinAdFormView formView;

    public TouchListener(StyleWinAdFormView formView) {
        this.formView = formView;
    }

    @Override
    public void onPagerDragStart() {
        if (formView.pagerLayout != null) {
            formView.pagerLayout.stopTimer();
        }
    }

    @Override
    public boolean shouldInterceptTouch(int position, MotionEvent e) {
        return true;
    }

    @Override
    public void onPagerTouchMove(MotionEvent e) {
    }

    @Override
    public void onPagerClick(int position, MotionEvent e) {
        if (formView.items != null && !formView.items.isEmpty()) {
            // The position is taken modulo the item count, so a position past the list end maps
            // back onto it; for example, position 5 with 3 items opens item 2.
            ProtocolData.PortalItem_BaseStyle item = formView.items.get(position % formView.items.size());
            formView.performAction(formView.pagerLayout, PortalItemUtil.getActionHref(item));
        }
    }

    @Override
    public void onPagerDragEnd() {
        if (formView.pagerLayout != null && formView.items != null && formView.items.size() > 1) {
            formView.pagerLayout.startTimer();
        }
    }
}
