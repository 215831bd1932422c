/*
 * Builds list rows through view holders stored as each row view's tag. getView reuses the holder
 * of a recycled view, or asks the subclass for a new one, then puts the item into the holder and
 * binds it. A single selected item, found by equals, is kept for subclasses to read while binding,
 * and changing it redraws every row.
 */
package com.tormelin.zone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tormelin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose item views are kept by view holders, with one selected item.
 */
public abstract class BaseListAdapter<D, VH extends BaseListAdapter.BaseViewHolder<D>> extends BaseAdapter2<D> {
    private final List<D> selectItems = new ArrayList<>();
    private View.OnClickListener itemClickListener;

    public BaseListAdapter(Context context) {
        super(context);
    }

    protected abstract VH createViewHolder(ViewGroup parent, int viewType);

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder;
        // A recycled view whose tag is not a holder, such as another adapter's view, gets a new
        // holder instead of failing the cast below.
        if (convertView == null || !(convertView.getTag() instanceof BaseViewHolder)) {
            holder = createViewHolder(parent, getItemViewType(position));
            convertView = holder.itemView;
            convertView.setTag(holder);
        } else {
            holder = (VH) convertView.getTag();
        }
        D item = getItem(position);
        // The item is stored before bindData, so the holder's getData already returns this item
        // while it binds.
        holder.data = item;
        holder.bindData(item);
        if (itemClickListener != null) {
            // The listener reads this tag to learn which item was clicked, so it is set again on
            // every bind of a reused view.
            holder.itemView.setTag(R.id.style_click_wrap_data, item);
            holder.itemView.setOnClickListener(itemClickListener);
        }
        return convertView;
    }

    /** The listener gets the clicked item view, which carries its item as style_click_wrap_data tag. */
    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    public boolean isSelected(D item) {
        return item != null && selectItems.contains(item);
    }

    /** Selects item alone; null clears the selection. */
    public void setSelectItem(D item) {
        selectItems.clear();
        if (item != null) {
            selectItems.add(item);
        }
        notifyDataSetChanged();
    }

    public void clearSelectItem() {
        setSelectItem(null);
    }

    public List<D> getSelectItems() {
        return new ArrayList<>(selectItems);
    }

    /** Position of item in the list, -1 when absent. */
    public int getPosition(D item) {
        // indexOf compares with equals, so when two items are equal the first position is
        // returned.
        return getData().indexOf(item);
    }

    public abstract static class BaseViewHolder<D> {
        public final View itemView;
        protected D data;

        public BaseViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public Context getContext() {
            return itemView.getContext();
        }

        public D getData() {
            return data;
        }

        protected abstract void bindData(D data);
    }
}
