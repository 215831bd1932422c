/*
 * Builds a thin, full-width divider row for a list. createView reuses a recycled view when its tag
 * already holds a holder. Otherwise it makes a bare View with a line background, tags it with a
 * new DividerHolder and gives it a one-pixel height. In both cases it then passes the holder to
 * bindHolder, which binds nothing.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.zone.adapter.ItemData;

public class DividerCreator extends BaseDividerCreator<ItemData> {
    public static final String CLASS_NAME = "com.tormelin.zone.adapter.creator.n";

    public class DividerHolder implements ItemHolder {
        public View rootView;
    }

    protected void bindHolder(DividerHolder holder, ItemData item, IDrawablePullover pullover, Context context) {
    }

    @Override
    public View createView(Context context, IDrawablePullover pullover, ItemData item, View convertView,
                        ViewGroup inflater) {

        DividerHolder holder = null;
        if (convertView != null && convertView.getTag() instanceof ItemHolder) {
            holder = (DividerHolder) convertView.getTag();
        } else {
            convertView = new View(context);
            holder = new DividerHolder();
            holder.rootView = convertView;
            convertView.setBackgroundResource(R.drawable.line_row_new_style_repeat);
            // Uses AbsListView.LayoutParams because the row sits inside a list. The height is a
            // fixed 1 pixel, not dp, so the line stays one pixel thick on every screen density.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
            convertView.setTag(holder);
        }
        bindHolder(holder, item, pullover, context);
        return convertView;
    }
}
