/*
 * Wraps the sliding pane's touch dispatch. Once a compatibility handler is chosen, each gesture's
 * down event asks the handler for a target view, and up or cancel clears that target again.
 * IllegalArgumentException thrown during dispatch is swallowed.
 */
package com.tormelin.common.widget.sliding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 外观滑块
 */
public class StyleSlidingPaneLayout extends SlidingPaneLayout {

    private TouchEventHandler compatHandler;

    public StyleSlidingPaneLayout(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
    }

    public StyleSlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StyleSlidingPaneLayout(Context context) {
        super(context);
    }

    /**
     * Until this is called the handler stays null, so dispatch never sets a target view. The int
     * goes straight to the factory.
     */
    public void setSlidingUseCompatType(int slidingUseCompatType){
        compatHandler = SlidingCompatFactory.create(slidingUseCompatType);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Masking strips the pointer-index bits. A second finger's down therefore arrives as
        // ACTION_POINTER_DOWN and matches neither case below.
        int actionMasked = ev.getAction() & MotionEvent.ACTION_MASK;

        switch (actionMasked){
            case MotionEvent.ACTION_DOWN:
                if(compatHandler != null) {
                    // The handler is given a copy of the event made by MotionEvent.obtain, not ev
                    // itself.
                    setTargetView(compatHandler.findTargetView(this, MotionEvent.obtain(ev)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(compatHandler != null) {
                    // The target is cleared at the end of every gesture, including cancelled ones,
                    // and only when a handler is set.
                    setTargetView(null);
                }
                break;
        }

        boolean result = false;
        try {
            result = super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e){
            // 忽略分发时的参数异常，按未消费处理
        }

        return result;
    }
}
