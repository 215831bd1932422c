package com.tormelin.common.view;

/** A tab of a {@link TabGroup}, shown by its caption. */
public class TabItem extends AbstractTabGroup.Tab {

    public TabItem(String caption) {
        super(caption);
    }
}
