package com.tormelin.zone.search;

/**
 * A row of the search suggestion list: its type (see SearchItems), its text and the item it stands
 * for.
 */
public class SearchRow {
    public final int type;
    public CharSequence text;
    public Object data;

    public SearchRow(int type, CharSequence text, Object data) {
        this.type = type;
        this.text = text;
        this.data = data;
    }
}
