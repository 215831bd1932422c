/*
 * Main-looper handler that, on any message whatever its what, reloads the schemes into the
 * download activity's schemeList and tells the grid's adapter to redraw.
 */
package com.tormelin.setting.color;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.tormelin.R;
import com.tormelin.setting.SchemeLoader;

/** Any message makes the scheme list read the schemes again and redraw its grid. */
class SchemeHandler extends Handler {

    private final ColorSchemeDownloadActivity activity;

    SchemeHandler(ColorSchemeDownloadActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.schemeList = SchemeLoader.getInstance(activity).loadSchemes();
        GridView grid = (GridView) activity.findViewById(R.id.scheme_grid);
        // If the grid is missing or has another kind of adapter, only the list is replaced.
        if (grid != null && grid.getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
        }
    }
}
