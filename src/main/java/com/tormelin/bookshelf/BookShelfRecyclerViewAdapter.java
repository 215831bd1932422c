package com.tormelin.bookshelf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.bookshelf.BookshelfManager.BookShelfItem;

import java.util.ArrayList;
import java.util.List;

/** The shelf grid: one cover cell per book or folder, marked when selected in edit mode. */
public class BookShelfRecyclerViewAdapter extends RecyclerView.Adapter<BookShelfRecyclerViewAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View v, BookShelfItem item);
    }

    /** A grid cell bound to one shelf cell's data. */
    public abstract static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bindData(BookShelfData.ShelfItem item, int position);
    }

    private class BookHolder extends ViewHolder {
        final BookShelfImageView cover;
        final TextView name;

        BookHolder(LinearLayout cell) {
            super(cell);
            cover = new BookShelfImageView(activity);
            cover.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
            cell.addView(cover, new LinearLayout.LayoutParams(metrics.baseCoverWidth, metrics.coverHeight));
            name = new TextView(activity);
            name.setGravity(Gravity.CENTER_HORIZONTAL);
            name.setSingleLine(true);
            cell.addView(name, new LinearLayout.LayoutParams(metrics.baseCoverWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        @Override
        public void bindData(BookShelfData.ShelfItem data, int position) {
            BookShelfItem item = data.book;
            itemView.setTag(item);
            BookPathUtil.setBookName(item, name, metrics.baseCoverWidth);
            if (item.type == BookShelfItem.TYPE_DOWNLOAD) {
                name.setText(name.getText() + " " + item.progress + "%");
            }
            BookCoverManager covers = BookCoverManager.getInstance();
            Bitmap custom = covers.getUserCoverBitmap(item, true);
            cover.setCurrentBookShelfItem(item);
            if (custom != null) {
                cover.setImageBitmap(custom);
                cover.setTextShow(false);
            } else {
                cover.setImageDrawable(covers.getCoverDrawable(item));
                cover.setTextShow(!covers.hasCoverFile(item));
                if (!covers.hasUserCover(item)) {
                    BookshelfManager.loadCover(cover, item);
                }
            }
            boolean selected = edit && selectItems != null && selectItems.contains(item);
            itemView.setSelected(selected);
            itemView.setBackgroundColor(selected ? 0x332196f3 : Color.TRANSPARENT);
        }
    }

    private final BookShelfActivity activity;
    private final BookShelfActivity.ShelfLayoutMetrics metrics;
    private List<BookShelfItem> items = new ArrayList<BookShelfItem>();
    private List<BookShelfItem> selectItems = new ArrayList<BookShelfItem>();
    private boolean edit;
    private OnItemClickListener onItemClickListener;
    private View.OnLongClickListener onItemLongClickListener;

    public BookShelfRecyclerViewAdapter(BookShelfActivity activity, BookShelfActivity.ShelfLayoutMetrics metrics) {
        this.activity = activity;
        this.metrics = metrics;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout cell = new LinearLayout(activity);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, metrics.itemHeight));
        final BookHolder holder = new BookHolder(cell);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null && v.getTag() != null) {
                    onItemClickListener.onItemClick(v, (BookShelfItem) v.getTag());
                }
            }
        });
        cell.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onItemLongClickListener != null && onItemLongClickListener.onLongClick(v);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BookShelfData.ShelfItem data = new BookShelfData.ShelfItem();
        data.book = items.get(position);
        holder.bindData(data, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setDataArray(List<BookShelfItem> items) {
        this.items = items != null ? items : new ArrayList<BookShelfItem>();
        notifyDataSetChanged();
    }

    public List<BookShelfItem> getItems() {
        return items;
    }

    public void setSelectItems(List<BookShelfItem> selectItems) {
        this.selectItems = selectItems;
        notifyDataSetChanged();
    }

    public List<BookShelfItem> getSelectItems() {
        return selectItems;
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(View.OnLongClickListener listener) {
        onItemLongClickListener = listener;
    }
}
