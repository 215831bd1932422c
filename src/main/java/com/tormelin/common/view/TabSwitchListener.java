package com.tormelin.common.view;

/** Told when the selected tab of a {@link TabGroup} changes. */
public interface TabSwitchListener extends AbstractTabGroup.OnTabChangeListener {
}
