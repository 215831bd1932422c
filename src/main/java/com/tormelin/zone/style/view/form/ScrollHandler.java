/*
 * Runs an auto-scrolling form: each message 100 starts one Scroller step the length of one item,
 * and postInvalidate lets the form draw the new offset. index counts the steps since the last
 * reset and is the handler's only state.
 */
package com.tormelin.zone.style.view.form;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tormelin.netprotocol.NdDataConst;

/**
 * Moves a scrolling form on by one item each time message 100 comes; after the last item (a copy
 * of the first) it starts again from the first.
 */
public class ScrollHandler extends Handler {
    private final StyleLinearScrollingFormView formView;
    private int index;

    public ScrollHandler(StyleLinearScrollingFormView formView) {
        super(Looper.getMainLooper());
        this.formView = formView;
    }

    @Override
    public void handleMessage(Message msg) {
        StyleLinearScrollingFormView f = formView;
        // Ignores other messages, and does nothing until the form has a scroller, widths and a
        // container, and more than one item.
        if (msg.what != 100 || f.scroller == null || f.itemWidths == null || f.container == null || f.itemCount <= 1) {
            return;
        }
        boolean horizontal = f.animateType == NdDataConst.AnimateType.TO_LEFT.value
                || f.animateType == NdDataConst.AnimateType.TO_RIGHT.value;
        // Past the last item, the scroller is stopped and the container snapped back to 0,0, since
        // the last item repeats the first.
        if (index >= f.itemCount) {
            index = 0;
            f.scroller.forceFinished(true);
            f.container.scrollTo(0, 0);
        }
        // Step 0 starts from 0; each later step continues from the scroller's current position.
        int start = index == 0 ? 0 : (horizontal ? f.scroller.getCurrX() : f.scroller.getCurrY());
        int distance = horizontal ? f.itemWidths[index] : f.itemHeight;
        int sign = f.animateType == NdDataConst.AnimateType.TO_RIGHT.value ? 1 : -1;
        // Duration scales with item size against screen width: a timer of 5, a 270 px item and a
        // 1080 px screen give 5 * 1000 * 270 / 1080 = 1250 ms.
        int duration = Math.max(1, f.animateOneScreenTimer) * 1000 * distance / Math.max(1, f.screenWidth);
        if (horizontal) {
            f.scroller.startScroll(start, 0, sign * distance, 0, duration);
        } else {
            // Vertical steps always move by -distance; the sign only applies to horizontal
            // scrolling.
            f.scroller.startScroll(0, start, 0, -distance, duration);
        }
        index++;
        // The icon follows the next item and wraps to 0 after the last one.
        f.setIconView(index % f.itemCount);
        f.postInvalidate();
    }
}
