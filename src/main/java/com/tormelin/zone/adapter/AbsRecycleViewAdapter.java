package com.tormelin.zone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A recycler adapter over a list of data items, with one selected item.
 */
public abstract class AbsRecycleViewAdapter<D, VH extends AbsRecycleViewHolder<D>> extends RecyclerView.Adapter<VH> {
    protected Context context;
    private final List<D> data = new ArrayList<>();
    private final List<D> selectItems = new ArrayList<>();
    private View.OnClickListener itemClickListener;

    public AbsRecycleViewAdapter(Context context) {
        this.context = context;
    }

    /** An item view of layout layoutId, without a parent. */
    protected View inflate(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    protected View inflateView(int layoutId) {
        return inflate(layoutId);
    }

    /** An item view of layout layoutId with the layout params of parent. */
    protected View inflateView(int layoutId, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    public void setDataArray(List<D> items) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setDataArray(D[] items) {
        setDataArray(items == null ? null : Arrays.asList(items));
    }

    public List<D> getData() {
        return data;
    }

    public D getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        onBindViewHolder(holder, getItem(position), position, getItemViewType(position));
    }

    public void onBindViewHolder(VH holder, D item, int position, int viewType) {
        holder.itemView.setTag(R.id.style_click_wrap_data, item);
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(itemClickListener);
        }
        holder.bindData(item, position);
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

    public List<D> getSelectItems() {
        return new ArrayList<>(selectItems);
    }
}
