/*
 * Binds transaction records to recycled list rows, keeping each row's views in a holder stored as
 * the view tag.
 */
package com.tormelin.mvp.transactions;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.BaseAdapter2;

public class TransactionsAdapter extends BaseAdapter2<ProtocolData.Response_1028_Item> {

    public TransactionsAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // A row is inflated only when no recycled view is given; otherwise the holder saved in the
        // tag is reused, so view lookups run once per row.
        if (convertView == null) {
            view = inflate(R.layout.list_item_cost);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.bind(getItem(position));
        return view;
    }

    /**
     * Resolves both colors once per row, so bind only chooses between two cached ints.
     */
    class ViewHolder {
        TextView titleView;
        TextView timeView;
        TextView costView;
        int titleColor;
        int backgroundColor;

        public ViewHolder(View view) {
            titleView = view.findViewById(R.id.title);
            timeView = view.findViewById(R.id.time);
            costView = view.findViewById(R.id.cost);
            titleColor = view.getContext().getResources().getColor(R.color.classify_item_font);
            backgroundColor = view.getContext().getResources().getColor(R.color.background_item_color);
        }

        public void bind(ProtocolData.Response_1028_Item item) {
            titleView.setText(item.title);
            timeView.setText(AppUtil.formatChineseDate(item.time));
            int color;
            // A paymentType of 1 colors the amount with the classify font color; every other value
            // uses the item background color.
            if (item.paymentType == 1) {
                color = this.titleColor;
            } else {
                color = this.backgroundColor;
            }
            costView.setTextColor(color);
            costView.setText(item.coinDesc);
        }
    }
}
