package com.tormelin.zone.style.view;

/**
 * Load result of a style page.
 */
public interface StyleListener extends StyleLayout.StyleListener {
}
