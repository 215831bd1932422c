package com.tormelin.setting.color;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** Shows the schemes of the scheme list activity by their text. */
class SchemeAdapter extends BaseAdapter {

    private final ColorSchemeDownloadActivity activity;

    SchemeAdapter(ColorSchemeDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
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
        int pad = Math.round(12 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(Gravity.CENTER);
        view.setText(String.valueOf(getItem(position)));
        return view;
    }
}
