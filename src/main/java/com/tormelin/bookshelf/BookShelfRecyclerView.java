/*
 * Adds no behavior to RecyclerView; its two constructors only pass the context and layout
 * attributes to the parent.
 */
package com.tormelin.bookshelf;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/** The shelf grid. */
public class BookShelfRecyclerView extends RecyclerView {

    public BookShelfRecyclerView(Context context) {
        super(context);
    }

    public BookShelfRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
