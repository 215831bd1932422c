package com.tormelin.zone.style.view;

/**
 * Where the last added page of a form went: before (FRIST) or after the items held.
 */
public enum AddPosition {
    FRIST, LAST
}
