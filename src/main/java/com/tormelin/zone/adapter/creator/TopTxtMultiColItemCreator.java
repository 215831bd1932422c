/*
 * Lays out up to four text columns from a FormItem, each with an optional icon, and up to three
 * dividers between them. The form's rowCol sets how many columns take part: columns at or past it
 * are GONE, and columns within it that have no item are INVISIBLE. bindHolder stores the form in
 * currentForm before calling MultiColHolder.bind, and each ColumnHolder reads that field when
 * binding its click action, so this order is required.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormItem;
import com.tormelin.zone.adapter.ItemActionHelper;

import java.util.List;

public class TopTxtMultiColItemCreator extends BaseItemCreator<TopTxtMultiColItemCreator.MultiColHolder, FormItem> {
    private FormItem currentForm;

    public TopTxtMultiColItemCreator() {
        super(R.layout.item_form_top_txt_multi_col);
    }

    @Override
    protected MultiColHolder createHolder(Context context, View view) {
        MultiColHolder holder = new MultiColHolder();
        holder.bindViews(view);
        return holder;
    }

    @Override
    protected void bindHolder(MultiColHolder holder, FormItem forms, IDrawablePullover pullover, Context context) {
        // As in the other creators, this is an identity skip, so a repeated FormItem object is not
        // bound again.
        if (currentForm == forms) {
            return;
        }

        currentForm = forms;
        holder.bind(forms.items, forms.form);
    }

    public class MultiColHolder implements ItemHolder {
        ColumnHolder[] cells;
        View[] dividers;

        public void bind(List<ProtocolData.PortalItem_Style3> data, ProtocolData.PortalForm portalForm) {
            int count = data.size();
            int capacity = cells.length;

            // All four cells are visited, so cells left over from an earlier bind are reset; for
            // example, rowCol 3 with two items leaves cells 0 and 1 filled, cell 2 INVISIBLE and
            // cell 3 GONE.
            for (int i = 0; i < capacity; i++) {
                ProtocolData.PortalItem_Style3 item = (i < count) ? data.get(i) : null;
                cells[i].bindCell(i, item, portalForm.rowCol);
            }

            // Divider i is shown only while i < rowCol - 1. Example: with rowCol 2, divider 0
            // is visible and dividers 1 and 2 are GONE.
            count = dividers.length;
            for (int i = 0; i < count; i++) {
                dividers[i].setVisibility(i < portalForm.rowCol - 1 ? View.VISIBLE : View.GONE);
            }
        }

        public void bindViews(View view) {
            ColumnHolder col0 = new ColumnHolder();
            col0.bindViews(view.findViewById(R.id.col0));

            ColumnHolder col1 = new ColumnHolder();
            col1.bindViews(view.findViewById(R.id.col1));

            ColumnHolder col2 = new ColumnHolder();
            col2.bindViews(view.findViewById(R.id.col2));

            ColumnHolder col3 = new ColumnHolder();
            col3.bindViews(view.findViewById(R.id.col3));
            // The array order col0 to col3 is the column index that bindCell compares with rowCol.
            cells = new ColumnHolder[]{col0, col1, col2, col3};

            dividers = new View[3];
            dividers[0] = view.findViewById(R.id.divider0);
            dividers[1] = view.findViewById(R.id.divider1);
            dividers[2] = view.findViewById(R.id.divider2);
        }
    }

    public class ColumnHolder {
        LinearLayout container;
        ImageView icon;
        TextView content;

        public void bindCell(int index, ProtocolData.PortalItem_Style3 item, int colCount) {
            // This is checked before the item, so a column outside rowCol is GONE even when an
            // item exists for it.
            if (index >= colCount) {
                container.setVisibility(View.GONE);
                return;
            }

            container.setVisibility(
                    (item == null) ? View.INVISIBLE : View.VISIBLE
            );

            if (item == null) {
                return;
            }

            // The icon is hidden when StringUtil.isEmpty reports leftIcon empty; otherwise it is
            // loaded with notify_play_logo as the placeholder.
            icon.setVisibility(
                    StringUtil.isEmpty(item.leftIcon) ? View.GONE : View.VISIBLE
            );

            if (!StringUtil.isEmpty(item.leftIcon)) {
                DrawablePulloverHolder.getPullover().
                        pullForImageView(item.leftIcon, R.drawable.notify_play_logo, icon);
            }

            content.setText(item.left);
            ItemActionHelper.bindAction(container, currentForm, item);
        }

        public void bindViews(View view) {
            icon = view.findViewById(R.id.image);
            content = view.findViewById(R.id.content);
            // The column view itself must be a LinearLayout, because it is cast here.
            container = (LinearLayout) view;
        }
    }
}
