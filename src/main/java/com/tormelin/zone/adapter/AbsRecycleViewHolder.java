package com.tormelin.zone.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A recycler view holder that shows one data item.
 */
public abstract class AbsRecycleViewHolder<D> extends RecyclerView.ViewHolder {

    public AbsRecycleViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindData(D data, int position);
}
