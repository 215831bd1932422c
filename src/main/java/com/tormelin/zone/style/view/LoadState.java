package com.tormelin.zone.style.view;

/**
 * Paging state of a form: more pages may load, or the last page is in.
 */
public enum LoadState {
    IDLE, END
}
