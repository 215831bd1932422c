package com.tormelin.bookread.text;

import android.content.Context;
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
            String[] names = context.getResources().getStringArray(R.array.translate_error_types);
            CheckedTextView view = (CheckedTextView) itemView;
            view.setText(data.id >= 0 && data.id < names.length ? names[data.id] : String.valueOf(data.id));
            view.setChecked(isSelected(data));
        }
    }

    public TranslateErrorTypeAdapter(Context context) {
        super(context);
    }

    @Override
    public TypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CheckedTextView view = new CheckedTextView(context);
        view.setCheckMarkDrawable(android.R.drawable.checkbox_off_background);
        return new TypeHolder(view);
    }
}
