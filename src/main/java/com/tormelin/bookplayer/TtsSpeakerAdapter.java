/*
 * Lists speaker items as plain text rows. Each row is a padded TextView built in code, and binding
 * writes the item's name, coloured red when the base adapter reports the item selected and dark
 * gray otherwise.
 */
package com.tormelin.bookplayer;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

/** The speakers of the current voice in the listen panel; the selected one is highlighted. */
public class TtsSpeakerAdapter extends AbsRecycleViewAdapter<TtsPlayer.SpeakerItem, TtsSpeakerAdapter.Holder> {

    public TtsSpeakerAdapter(Context context) {
        super(context);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // These padding values are raw pixels, not density-independent units.
        view.setPadding(24, 12, 24, 12);
        return new Holder(view);
    }

    class Holder extends AbsRecycleViewHolder<TtsPlayer.SpeakerItem> {
        Holder(TextView view) {
            super(view);
        }

        @Override
        public void bindData(TtsPlayer.SpeakerItem data, int position) {
            TextView view = (TextView) itemView;
            view.setText(data.name);
            // Both branches set a colour on every bind because holders are recycled, so a row that
            // was red must turn gray again when it shows another speaker.
            view.setTextColor(isSelected(data) ? Color.RED : Color.DKGRAY);
        }
    }
}
