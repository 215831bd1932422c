package com.tormelin.zone.style;

/**
 * Paging of a form inside a page: the request values plus how more items are asked for.
 */
public class PageInfo extends FormRequest {
    /** 0: more pages load into the form. */
    public int mode;
    public boolean hasMore;
    public int tabIndex;
    public int itemIndex;
}
