package com.tormelin.common.view;

/** Told of every tap on a tab of a {@link TabGroup}, also on the selected one. */
public interface TabClickListener {
    void onTabClick(TabGroup group, int position);
}
