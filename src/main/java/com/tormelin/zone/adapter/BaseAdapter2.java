package com.tormelin.zone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list adapter over a list of data items; subclasses build the item views.
 */
public abstract class BaseAdapter2<D> extends BaseAdapter {
    protected Context context;
    private final List<D> data = new ArrayList<>();

    public BaseAdapter2(Context context) {
        this.context = context;
    }

    /** An item view of layout layoutId. */
    protected View inflate(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    protected View inflateView(int layoutId) {
        return inflate(layoutId);
    }

    /** Shows items instead of the current ones; null shows nothing. */
    public void setDataArray(List<D> items) {
        data.clear();
        addDataArray(items);
    }

    public void setDataArray(D[] items) {
        setDataArray(items == null ? null : Arrays.asList(items));
    }

    /** Adds items after the current ones. */
    public void addDataArray(List<D> items) {
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    public List<D> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public D getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
