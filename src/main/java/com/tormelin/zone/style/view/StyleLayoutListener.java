package com.tormelin.zone.style.view;

/**
 * Load result of a style page.
 */
public interface StyleLayoutListener extends StyleLayout.StyleListener {
}
