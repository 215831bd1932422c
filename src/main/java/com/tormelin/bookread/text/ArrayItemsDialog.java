/*
 * Shows a dialog that lists the strings of an array resource, with an optional title above them.
 * The base dialog builds the content view and the view holder, and the holder's bind finds the
 * views, so the constructor can fill the list and set the title straight away. Callers then attach
 * a row handler with setOnItemClickListener.
 */
package com.tormelin.bookread.text;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.annotation.StringRes;

import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.frame.window.BaseDialog;
import com.tormelin.frame.window.BaseWindow;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.zone.style.view.ExpandableHeightListView;

public class ArrayItemsDialog extends BaseDialog<ArrayItemsDialog.ViewHolder> {
    public ArrayItemsDialog(Context context, @StringRes int titleId, @ArrayRes int arrayId) {
        super(context);

        ViewHolder viewHolder = getViewHolder();
        // Each string in the array becomes one row built from adg_select_dialog_item, with its
        // text placed in that layout's text1 view.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.adg_select_dialog_item, R.id.text1,
                context.getResources().getStringArray(arrayId));
        viewHolder.itemsList.setAdapter(adapter);

        String title = ResourceUtil.getString(titleId);
        // An empty or missing title hides both the title and the divider under it, so the dialog
        // then shows only the list.
        boolean hasTitle = !StringUtil.isEmpty(title);

        getViewHolder().titleView.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
        getViewHolder().dividerView.setVisibility(hasTitle ? View.VISIBLE : View.GONE);


        if (hasTitle) {
            getViewHolder().titleView.setText(title);
        }

    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        getViewHolder().itemsList.setOnItemClickListener(onItemClickListener);
    }

    @Override
    protected View createContentView(Context context) {
        return View.inflate(context, R.layout.dialog_array_items, null);
    }

    @Override
    protected ViewHolder createViewHolder() {
        return new ViewHolder();
    }

    public static class ViewHolder implements BaseWindow.ViewBinder {
        ExpandableHeightListView itemsList;
        TextView titleView;
        View dividerView;

        @Override
        public void bind(View rootView) {
            titleView = rootView.findViewById(R.id.title);
            dividerView = rootView.findViewById(R.id.divider);

            itemsList = rootView.findViewById(R.id.items);
            // The list is put in expanded mode and made touchable as soon as it is bound, before
            // the constructor sets an adapter on it.
            itemsList.setExpanded(true);
            itemsList.setTouchable(true);
        }
    }
}
