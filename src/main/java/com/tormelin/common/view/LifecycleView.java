package com.tormelin.common.view;

/** Marks a page view whose content follows the visibility of its page (see LayoutStateHelper). */
public interface LifecycleView {
}
