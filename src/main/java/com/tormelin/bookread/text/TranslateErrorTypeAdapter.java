/*
 * Shows each translation error type as a checkable text row built in code. A row's label is taken
 * from the string array at the type's id, and its tick follows the adapter's selection state.
 */
package com.tormelin.bookread.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.tormelin.R;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

/** The kinds of translation error to choose one from, named by their id. */
public class TranslateErrorTypeAdapter extends AbsRecycleViewAdapter<ProtocolData.ErrorType, TranslateErrorTypeAdapter.TypeHolder> {

    class TypeHolder extends AbsRecycleViewHolder<ProtocolData.ErrorType> {
        TypeHolder(CheckedTextView view) {
            super(view);
        }

        @Override
        public void bindData(ProtocolData.ErrorType data, int position) {
            // The id is used as an index into the string array. An id outside the array shows the
            // number itself: with five names, id 7 shows "7", and so does id -1 as "-1".
            String[] names = context.getResources().getStringArray(R.array.translate_error_types);
            CheckedTextView view = (CheckedTextView) itemView;
            view.setText(data.id >= 0 && data.id < names.length ? names[data.id] : String.valueOf(data.id));
            // isSelected comes from the base adapter, so the tick is set again on every bind and
            // follows the current selection when rows are reused.
            view.setChecked(isSelected(data));
        }
    }

    public TranslateErrorTypeAdapter(Context context) {
        super(context);
    }

    @Override
    public TypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are built in code with the adapter's context rather than inflated from a layout, so
        // the look comes only from the settings below.
        CheckedTextView view = new CheckedTextView(context);
        // the theme's check box, which shows the chosen type ticked; the text light on the dialog's dark ground
        TypedArray mark = context.obtainStyledAttributes(new int[] {android.R.attr.listChoiceIndicatorMultiple});
        view.setCheckMarkDrawable(mark.getDrawable(0));
        mark.recycle();
        // An opaque gray. setPadding takes pixels, so the 24-pixel side inset does not scale with
        // screen density.
        view.setTextColor(0xFF999999);
        view.setPadding(24, 0, 24, 0);
        return new TypeHolder(view);
    }
}
