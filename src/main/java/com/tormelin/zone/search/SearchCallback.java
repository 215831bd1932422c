package com.tormelin.zone.search;

/**
 * A screen that shows search results or opens search.
 */
public interface SearchCallback {
}
