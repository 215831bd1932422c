/*
 * Builds one child view per item of a BaseTagAdapter and forwards clicks on those views to an
 * OnTagClickListener. setAdapter attaches this layout to the adapter, so the adapter's setItems
 * calls back onChanged. onChanged removes every child and creates them again from the adapter.
 */
package com.tormelin.zone.adapter.creator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A flow of tag views made by a BaseTagAdapter; a click on a tag goes to the tag listener.
 */
public class TagFlowLayout extends FlowLayout {
    private BaseTagAdapter adapter;
    private OnTagClickListener onTagClickListener;

    /** Told of a click on a tag; returns true when it handled the click. */
    public interface OnTagClickListener<T> {
        boolean onTagClick(View view, int position, T item, FlowLayout parent);
    }

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseTagAdapter adapter) {
        this.adapter = adapter;
        if (adapter != null) {
            adapter.attach(this);
        }
        // Runs even for a null adapter, so the old tags are removed.
        onChanged();
    }

    public BaseTagAdapter getAdapter() {
        return adapter;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    @SuppressWarnings("unchecked")
    void onChanged() {
        // Every change rebuilds all tags; no view is reused.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // getView gets this layout as its parent but must not attach the view itself, since
            // addView below adds it.
            final View tag = adapter.getView(this, i, adapter.getItem(i));
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener and the item are read at click time, so a listener set after
                    // the tags were built still receives clicks; the listener's boolean result is
                    // ignored.
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(tag, position, adapter.getItem(position), TagFlowLayout.this);
                    }
                }
            });
            addView(tag);
        }
    }
}
