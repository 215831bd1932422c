/*
 * Lays out a row of up to three style-60 book covers from one FormItem. createHolder wraps the
 * left, center and right child views in BookCell objects. bindHolder adjusts the row's bottom
 * padding, picks entries 0 to 2 of the item list and hands each to its cell. Each cell decides its
 * visibility, loads the cover image and attaches the click action. BookCell is an inner class that
 * reads the creator's item field when binding the action, so bindHolder sets that field before it
 * binds the cells.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.ProtocolData.PortalForm;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style60;
import com.tormelin.zone.adapter.FormItem;
import com.tormelin.zone.adapter.ItemActionHelper;
import com.tormelin.zone.style.view.StyleBookCoverView;

// 最人文
public class HumanisticGridCreator extends BaseItemCreator<HumanisticGridCreator.GridHolder, FormItem> {

    public static final String cellClassName = BaseItemCreator.class.getName();
    private String layoutTag;
    private IDrawablePullover imagePullover;
    /**
     * Last FormItem bound, compared by reference to skip repeated binds. BookCell.bindStyle60 also
     * reads it for the click action.
     */
    private FormItem item;

    public HumanisticGridCreator() {
        super(R.layout.item_form_humanistic_top_grid_image);
    }

    public class BookCell {

        View root;
        StyleBookCoverView cover;
        TextView message;
        TextView typeLeft;
        TextView typeRight;

        public void bindViews(View root) {
            this.root = root;

            cover = (StyleBookCoverView) root.findViewById(R.id.bookCover);
            cover.setLines(1);
            message = (TextView) root.findViewById(R.id.message);
            typeLeft = (TextView) root.findViewById(R.id.type_left);
            typeRight = (TextView) root.findViewById(R.id.type_right);
        }

        /**
         * When form.rowCol is positive, cells at or past it are removed from layout; for example,
         * rowCol 2 hides only the right cell (index 2). Otherwise a missing entry makes the cell
         * INVISIBLE, so the other cells keep their positions.
         */
        public void bindStyle60(Context context, PortalForm form, PortalItem_Style60 itemData,
                                int index) {
            if (form.rowCol > 0 && index >= form.rowCol) {
                root.setVisibility(View.GONE);
                return;
            }

            root.setVisibility(itemData == null ? View.INVISIBLE : View.VISIBLE);
            if (itemData == null)
                return;
            // Fetches the shared pullover on each bind rather than using the one passed to
            // bindHolder.
            imagePullover = DrawablePulloverHolder.getPullover();
            cover.setBookCover(itemData.ImgSrc, 0, imagePullover);
            cover.setBookName("");
            typeLeft.setText(R.string.lable_humanistics);
            typeRight.setText("");

            ItemActionHelper.bindAction(root, item, itemData);
        }
    }

    public class GridHolder implements ItemHolder {
        public View root;
        BookCell leftCell;
        BookCell centerCell;
        BookCell rightCell;
    }

    @Override
    protected GridHolder createHolder(Context context, View convertView) {
        GridHolder holder = new GridHolder();
        holder.root = convertView;
        holder.leftCell = new BookCell();
        holder.leftCell.bindViews(convertView.findViewById(R.id.left));
        holder.centerCell = new BookCell();
        holder.centerCell.bindViews(convertView.findViewById(R.id.center));
        holder.rightCell = new BookCell();
        holder.rightCell.bindViews(convertView.findViewById(R.id.right));
        item = null;
        return holder;
    }

    @Override
    protected void bindHolder(GridHolder holder, FormItem item, IDrawablePullover drawablePullover, Context context) {
        if (holder == null)
            return;

        if (item == this.item)
            return;

        this.item = item;
        // Only the last row of the form gets extra bottom space: with count 3, rows at index 0 and
        // 1 get 0 padding and the row at index 2 gets 15 dp.
        holder.root.setPadding(holder.root.getPaddingLeft(), holder.root.getPaddingTop(), holder.root.getPaddingRight(),
                this.item.index < this.item.count - 1 ? 0 : AppUtil.dpToPxFrame(15));
        PortalItem_Style60 leftItem = this.item.items.size() > 0 ? (PortalItem_Style60) this.item.items.get(0) : null;
        PortalItem_Style60 centerItem = this.item.items.size() > 1 ? (PortalItem_Style60) this.item.items.get(1) : null;
        PortalItem_Style60 rightItem = this.item.items.size() > 2 ? (PortalItem_Style60) this.item.items.get(2) : null;
        holder.leftCell.bindStyle60(context, this.item.form, leftItem, 0);
        holder.centerCell.bindStyle60(context, this.item.form, centerItem, 1);
        holder.rightCell.bindStyle60(context, this.item.form, rightItem, 2);
    }
}
