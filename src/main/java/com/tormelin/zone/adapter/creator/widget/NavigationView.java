package com.tormelin.zone.adapter.creator.widget;

/**
 * Tab strip events.
 */
public class NavigationView {

    /** Told when the selected tab changes; tag is the tab's tag text. */
    public interface TabChangeListener {
        void onTabChanged(int index, String tag);
    }
}
