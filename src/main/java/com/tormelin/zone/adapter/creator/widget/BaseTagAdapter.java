/*
 * Keeps its own list of tag items and asks the attached TagFlowLayout to rebuild its views
 * whenever the items are replaced.
 */
package com.tormelin.zone.adapter.creator.widget;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags a TagFlowLayout shows: one view per item.
 */
public abstract class BaseTagAdapter<T> {
    private final List<T> items = new ArrayList<>();
    private TagFlowLayout layout;

    public BaseTagAdapter() {
    }

    public BaseTagAdapter(List<T> items) {
        setItems(items);
    }

    public abstract View getView(FlowLayout parent, int position, T item);

    /** Shows items instead of the current ones. */
    public void setItems(List<T> newItems) {
        // The list is cleared and refilled rather than swapped, so getData always returns the same
        // list object; a null argument leaves it empty.
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        // Before attach, only the items are stored; the layout builds views later, in setAdapter.
        if (layout != null) {
            layout.onChanged();
        }
    }

    public List<T> getData() {
        return items;
    }

    public int getCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    void attach(TagFlowLayout layout) {
        this.layout = layout;
    }
}
