/*
 * Adapter over the download activity's schemeList, which is read afresh on every call. A new list
 * assigned to that field therefore shows after notifyDataSetChanged. Each row is one centred
 * TextView with a square colour swatch left of the colour's name.
 */
package com.tormelin.setting.color;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormelin.setting.SchemeItem;

/** Shows the colours of the scheme list activity: a swatch and the colour's name. */
class SchemeAdapter extends BaseAdapter {

    private final ColorSchemeDownloadActivity activity;

    SchemeAdapter(ColorSchemeDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid can be attached before the schemes are loaded.
        return activity.schemeList == null ? 0 : activity.schemeList.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.schemeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        // Padding is 12dp in pixels; e.g. density 2.0 gives 24 px.
        int pad = Math.round(12 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(Gravity.CENTER);
        SchemeItem item = activity.schemeList.get(position);
        ColorDrawable swatch = new ColorDrawable(item.color);
        // Compound drawables need explicit bounds; the swatch is twice the padding on each side,
        // 48 px at density 2.0.
        swatch.setBounds(0, 0, pad * 2, pad * 2);
        view.setCompoundDrawables(swatch, null, null, null);
        view.setCompoundDrawablePadding(pad);
        view.setText(item.name);
        return view;
    }
}
