/*
 * Adds each tab with zero width and weight 1, so the tabs share the group's width equally.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A tab group whose tabs share its width equally. */
public class SimpleTabGroup extends AbstractTabGroup {

    public SimpleTabGroup(Context context) {
        super(context);
    }

    public SimpleTabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void addTabView(TextView tabView, int position) {
        // The position is not used; tabs are appended in call order.
        addView(tabView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }
}
