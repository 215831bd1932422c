package com.tormelin.common.view;

import android.content.Context;
import android.util.AttributeSet;

/** A tab strip of {@link TabItem}s that also reports every tap to a {@link TabClickListener}. */
public class TabGroup extends SimpleTabGroup {

    private TabClickListener tabClickListener;

    public TabGroup(Context context) {
        super(context);
    }

    public TabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTabClickListener(TabClickListener listener) {
        tabClickListener = listener;
    }

    @Override
    protected void onTabClick(int position) {
        super.onTabClick(position);
        if (tabClickListener != null) {
            tabClickListener.onTabClick(this, position);
        }
    }
}
