/*
 * Fills a list view or grid with one centered TextView per asset item, showing the item's 1-based
 * position as its text and attaching the item itself as a view tag, so that a click handler shared
 * by all cells can read the item back. setDataArray replaces the whole list and redraws.
 */
package com.tormelin.mvp.personal.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;

/**
 * The user's assets (coins, vouchers, ...) in the profile header; each cell carries its item as
 * the R.id.style_click_wrap_data tag, and a tap runs the item's url.
 */
public class UserAssetAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<ProtocolData.UserAssetItem> items = new ArrayList<>();

    public UserAssetAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list itself, not a copy, so later changes to it show on the next redraw. It
     * must not be null, since getCount calls size on it.
     */
    public void setDataArray(ArrayList<ProtocolData.UserAssetItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused only when it is a TextView; any other view is replaced by a
        // fresh one.
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        ProtocolData.UserAssetItem item = items.get(position);
        cell.setGravity(Gravity.CENTER);
        // The position is zero-based, so the third item (position 2) reads "3".
        cell.setText(String.valueOf(position + 1));
        cell.setTag(R.id.style_click_wrap_data, item);
        return cell;
    }
}
