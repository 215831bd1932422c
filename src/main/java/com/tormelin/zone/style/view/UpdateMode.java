package com.tormelin.zone.style.view;

/**
 * How new data reaches a bound form: a fresh bind, a page added, or items removed.
 */
public enum UpdateMode {
    NONE, APPEND, REMOVE
}
