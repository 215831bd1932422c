/*
 * Shows each TtsVoice in a recycler as a plain TextView with its locale's display name in the
 * device language. The voice the base adapter's isSelected reports is drawn red, the others dark
 * gray.
 */
package com.tormelin.bookplayer;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.tts.TtsVoice;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

/** The engine voices (languages) of the listen panel; the selected one is highlighted. */
public class TtsShowAdapter extends AbsRecycleViewAdapter<TtsVoice, TtsShowAdapter.Holder> {

    public TtsShowAdapter(Context context) {
        super(context);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // These padding values are raw pixels, not dp, so row spacing changes with screen density.
        view.setPadding(24, 12, 24, 12);
        return new Holder(view);
    }

    class Holder extends AbsRecycleViewHolder<TtsVoice> {
        Holder(TextView view) {
            super(view);
        }

        @Override
        public void bindData(TtsVoice data, int position) {
            TextView view = (TextView) itemView;
            view.setText(data.getLocale().getDisplayName());
            view.setTextColor(isSelected(data) ? Color.RED : Color.DKGRAY);
        }
    }
}
