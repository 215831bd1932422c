/*
 * Holds a fixed array of items and gives the wheel their count and text.
 */
package com.tormelin.wheel.widget.adapters;

import android.content.Context;

/** The items of a wheel, shown by their text. */
public class WheelAdapter<T> {

    private final T[] items;

    public WheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        T item = items[index];
        // Text items are returned as they are; others go through String.valueOf, so a null element
        // reads as "null".
        return item instanceof CharSequence ? (CharSequence) item : String.valueOf(item);
    }
}
