/*
 * Renders a two-cell row: the first two items of a FormItem fill the left and right cells, each
 * showing an icon, a title and a subtitle, and each cell gets its click action through
 * ItemActionHelper. createHolder attaches both cells to their views, and bindHolder fills them.
 * The last bound form is kept in currentForm, one field for the whole creator, so passing the same
 * form object again skips all work.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormItem;
import com.tormelin.zone.adapter.ItemActionHelper;

// 样式42
public class CategorySpecItemCreator extends BaseItemCreator<CategorySpecItemCreator.SpecHolder, FormItem> {
    private static final String TAG = "CategoryTagItemCreator";
    private FormItem currentForm;

    public CategorySpecItemCreator() {
        super(R.layout.item_form_category_spec);
    }

    @Override
    protected SpecHolder createHolder(Context context, View view) {
        SpecHolder holder = new SpecHolder();
        holder.leftCell = new SpecCellHolder();
        holder.leftCell.bindViews(view.findViewById(R.id.left));

        holder.rightCell = new SpecCellHolder();
        holder.rightCell.bindViews(view.findViewById(R.id.right));

        // Clearing the remembered form means the next bindHolder call binds, even when it receives
        // the form that was bound last.
        currentForm = null;
        return holder;
    }

    @Override
    protected void bindHolder(SpecHolder holder, FormItem forms, IDrawablePullover pullover, Context context) {
        if (holder == null) {
            return;
        }

        // This is an identity check, not equals, so only the exact same FormItem object is
        // skipped.
        if (forms == currentForm) {
            return;
        }

        currentForm = forms;

        // A form with one item leaves rightData null, and with none both are null, so the matching
        // cell is hidden.
        ProtocolData.PortalItem_Style42 leftData = (currentForm.items.size() > 0) ? (ProtocolData.PortalItem_Style42) currentForm.items.get(0) : null;
        ProtocolData.PortalItem_Style42 rightData = currentForm.items.size() > 1 ? (ProtocolData.PortalItem_Style42) currentForm.items.get(1) : null;

        holder.leftCell.bindStyle(leftData);
        holder.rightCell.bindStyle(rightData);

        ItemActionHelper.bindAction(holder.leftCell.root, currentForm, leftData);
        ItemActionHelper.bindAction(holder.rightCell.root, currentForm, rightData);
    }

    public class SpecHolder implements ItemHolder {
        private SpecCellHolder leftCell;
        private SpecCellHolder rightCell;
    }

    private class SpecCellHolder {
        View root;
        ImageView icon;
        TextView title;
        TextView subTitle;

        public void bindViews(View view) {
            this.icon = (ImageView) view.findViewById(R.id.image);
            this.title = (TextView) view.findViewById(R.id.title);
            this.subTitle = (TextView) view.findViewById(R.id.subTitle);
            this.root = view;
        }

        public void bindStyle(ProtocolData.PortalItem_Style42 data) {
            // INVISIBLE keeps the empty cell's space in the layout instead of removing it as GONE
            // would.
            root.setVisibility((data == null) ? View.INVISIBLE : View.VISIBLE);
            if (data == null) {
                return;
            }

            // The image comes from the shared pullover in DrawablePulloverHolder, not from the one
            // passed to bindHolder.
            DrawablePulloverHolder.getPullover().pullForImageView(data.icon, this.icon);
            this.title.setText(data.tagName);
            this.subTitle.setText(data.desc);
        }
    }
}
