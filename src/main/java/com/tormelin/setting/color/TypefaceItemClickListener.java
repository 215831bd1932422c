/*
 * Routes a tap on a font row to the same handler as its button, by finding the view inside the row
 * that is tagged with the row's entity.
 */
package com.tormelin.setting.color;

import android.view.View;
import android.widget.AdapterView;

/** A tap on a font row acts like a tap on its button. */
class TypefaceItemClickListener implements AdapterView.OnItemClickListener {

    private final TypefaceActivity activity;

    TypefaceItemClickListener(TypefaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object entity = parent.getItemAtPosition(position);
        // The more row yields a null item, and a row with no matching tag yields no button, so
        // both cases are ignored.
        View button = entity != null ? view.findViewWithTag(entity) : null;
        if (button != null) {
            TypefaceActivity.onTypefaceClick(activity, button);
        }
    }
}
