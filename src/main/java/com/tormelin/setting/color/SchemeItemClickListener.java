package com.tormelin.setting.color;

import android.view.View;
import android.widget.AdapterView;

/** Returns the position of the tapped scheme as the result code of the scheme list. */
class SchemeItemClickListener implements AdapterView.OnItemClickListener {

    private final ColorSchemeDownloadActivity activity;

    SchemeItemClickListener(ColorSchemeDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.setResult(position);
        activity.finish();
    }
}
