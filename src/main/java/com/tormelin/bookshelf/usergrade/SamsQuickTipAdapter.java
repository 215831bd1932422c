/*
 * RecyclerView adapter that shows HotProblemRepInfo items as tips. Each row is inflated from
 * sms_quick_tip and shows the item's name, plus a red dot when isRedNotice is set.
 */
package com.tormelin.bookshelf.usergrade;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

public class SamsQuickTipAdapter extends  AbsRecycleViewAdapter<ProtocolData.HotProblemRepInfo,SamsQuickTipAdapter.ViewHolder> {

    public SamsQuickTipAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflate(R.layout.sms_quick_tip));
    }

    public class ViewHolder extends AbsRecycleViewHolder<ProtocolData.HotProblemRepInfo> {
        View redDot;
        TextView nameView;

        public ViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.text);
            redDot = itemView.findViewById(R.id.red);
            // The rounded background is applied once when the holder is created, not on each bind,
            // so every row gets the same style.
            ViewCompat.setBackground(nameView, DrawableFactory.getRoundDrawable(itemView.getContext(), -1, AppUtil.dpToPxFrame(10)));
        }

        @Override
        public void bindData(ProtocolData.HotProblemRepInfo data, int position) {
            nameView.setText(data.name);
            // Visibility is set on every bind because holders are recycled; GONE, rather than
            // INVISIBLE, removes the dot's space.
            redDot.setVisibility(data.isRedNotice ? View.VISIBLE : View.GONE);
        }
    }
}
