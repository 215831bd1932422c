package com.tormelin.zone.style.view;

/**
 * A click on a style item with its action URL.
 */
public interface OnStyleClickListener extends SuperStyleView.OnStyleClickListener {
}
