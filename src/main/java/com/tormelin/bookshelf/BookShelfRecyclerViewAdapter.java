/*
 * Maps the shelf items, plus at most one ad cell, onto grid positions. adIndex decides where the
 * ad cell sits, or -1 for none. getItemCount, getItemViewType and onBindViewHolder all use it, so
 * book indices shift by one after the ad cell. setDataArray copies the list, and setShelfAd places
 * the ad cell at once and fills it when an ad loads. The edit flag and the selected list only
 * affect highlighting and whether the ad cell is shown. Clicks reach the listeners through the
 * item stored in each cell's tag.
 */
package com.tormelin.bookshelf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.advertise.AdFormat;
import com.tormelin.advertise.AdPlatform;
import com.tormelin.advertise.AdvertiseBase;
import com.tormelin.advertise.AdvertiseConverter;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.AdvertiseListener;
import com.tormelin.advertise.AdvertiseLoader;
import com.tormelin.advertise.ViewAdvertise;
import com.tormelin.bookshelf.BookshelfManager.BookShelfItem;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;
import java.util.List;

/** The shelf grid: one cover cell per book or folder, marked when selected in edit mode. */
public class BookShelfRecyclerViewAdapter extends RecyclerView.Adapter<BookShelfRecyclerViewAdapter.ViewHolder> {

    /**
     * v is the cell view, and item is the shelf item taken from that cell's tag.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, BookShelfItem item);
    }

    /** A grid cell bound to one shelf cell's data. */
    public abstract static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * position is the grid position; after the ad cell it is one more than the book's index in
         * the list.
         */
        public abstract void bindData(BookShelfData.ShelfItem item, int position);
    }

    private class BookHolder extends ViewHolder {
        final BookShelfImageView cover;
        final TextView name;

        /**
         * The cell is built in code: the cover sits above a single-line name, both baseCoverWidth
         * wide and sized from the metrics.
         */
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
            // The click listener reads this tag, so a cell must be bound before its clicks are
            // reported.
            itemView.setTag(item);
            BookPathUtil.setBookName(item, name, metrics.baseCoverWidth);
            if (item.type == BookShelfItem.TYPE_DOWNLOAD) {
                // The progress is appended after setBookName has already cut the name to the cover
                // width.
                name.setText(name.getText() + " " + item.progress + "%");
            }
            BookCoverManager covers = BookCoverManager.getInstance();
            Bitmap custom = covers.getUserCoverBitmap(item, true);
            cover.setCurrentBookShelfItem(item);
            // A user cover hides the drawn title. Otherwise the default drawable is shown, with
            // the title drawn only when no cover file exists, and loadCover is started unless the
            // item has a user cover.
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
            // The highlight shows only in edit mode, and only for items in selectItems, which are
            // compared by path through BookShelfItem.equals.
            boolean selected = edit && selectItems != null && selectItems.contains(item);
            itemView.setSelected(selected);
            itemView.setBackgroundColor(selected ? 0x332196f3 : Color.TRANSPARENT);
        }
    }

    /**
     * The ad cell uses view type 1; every book cell uses 0.
     */
    private static final int TYPE_AD = 1;

    private final BookShelfActivity activity;
    private final BookShelfActivity.ShelfLayoutMetrics metrics;
    private List<BookShelfItem> items = new ArrayList<BookShelfItem>();
    private List<BookShelfItem> selectItems = new ArrayList<BookShelfItem>();
    private boolean edit;
    /** The server's ad cell, after adPosition books; left out in edit mode. */
    private BookShelfData.ShelfItem adItem;
    /**
     * The number of book cells that come before the ad cell.
     */
    private int adPosition;
    private OnItemClickListener onItemClickListener;
    private View.OnLongClickListener onItemLongClickListener;

    public BookShelfRecyclerViewAdapter(BookShelfActivity activity, BookShelfActivity.ShelfLayoutMetrics metrics) {
        this.activity = activity;
        this.metrics = metrics;
    }

    /** The grid position of the ad cell, or -1 (also while the shelf holds fewer books than it follows). */
    private int adIndex() {
        // Example: with adPosition 3 and 5 items, the ad is at position 3 and the count is 6. With
        // adPosition 5 it is the last cell, and with adPosition 6 there is no ad cell.
        return adItem == null || edit || adPosition > items.size() ? -1 : adPosition;
    }

    @Override
    public int getItemViewType(int position) {
        return position == adIndex() ? TYPE_AD : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            // The ad holder gets the same cover size as book cells, so the grid stays even.
            BookShelfActivity.CoverSize size = new BookShelfActivity.CoverSize();
            size.coverWidth = metrics.baseCoverWidth;
            size.coverHeight = metrics.coverHeight;
            return new BookShelfAdViewHolder(activity, size);
        }
        LinearLayout cell = new LinearLayout(activity);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        // Every book cell has the fixed height from the metrics.
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, metrics.itemHeight));
        final BookHolder holder = new BookHolder(cell);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cells without a tag are skipped.
                if (onItemClickListener != null && v.getTag() != null) {
                    onItemClickListener.onItemClick(v, (BookShelfItem) v.getTag());
                }
            }
        });
        cell.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without a listener the long click is not consumed.
                return onItemLongClickListener != null && onItemLongClickListener.onLongClick(v);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int ad = adIndex();
        if (position == ad) {
            holder.bindData(adItem, position);
            return;
        }
        BookShelfData.ShelfItem data = new BookShelfData.ShelfItem();
        // Example: with the ad at 3, grid position 4 binds items.get(3).
        data.book = items.get(ad >= 0 && position > ad ? position - 1 : position);
        holder.bindData(data, position);
    }

    @Override
    public int getItemCount() {
        return items.size() + (adIndex() >= 0 ? 1 : 0);
    }

    /**
     * Puts the server's ad cell after info.positionIndex books and asks its ad units for an ad; the
     * cell shows one once a provider delivers a view ad.
     */
    public void setShelfAd(ProtocolData.ShelfAdInfo info) {
        final BookShelfData.AdData ad = new BookShelfData.AdData();
        ad.adInfo = info;
        adItem = new BookShelfData.ShelfItem();
        adItem.adData = ad;
        // The ad cell appears as soon as this is called, before any ad has loaded; its
        // adData.advertise stays null until a view ad is ready.
        adPosition = info.positionIndex;
        notifyDataSetChanged();
        List<AdvertiseLoader.AdvertiseUnit> units = new ArrayList<AdvertiseLoader.AdvertiseUnit>();
        // Ad units from every AdMob entry, in list order.
        for (ProtocolData.AdmobAdDto dto : info.admobAdList) {
            units.addAll(AdvertiseConverter.convertAdmobDto(dto));
        }
        // Errors and configuration callbacks do nothing, so only a ready ad changes the cell.
        AdvertiseLoader.requestAdvertise(new FrameLayout(activity), units, null, 0, new AdvertiseListener() {
            @Override
            public void onConfigured(AdPlatform platform, AdFormat format, String appId, String unitId) {
            }

            @Override
            public void onError(AdvertiseError error) {
            }

            @Override
            public void onAdvertiseReady(AdvertiseBase advertise) {
                // Only a view ad is used. It is stored on the same AdData object the ad cell
                // holds, then the grid redraws.
                if (advertise instanceof ViewAdvertise) {
                    ad.advertise = (ViewAdvertise) advertise;
                    notifyDataSetChanged();
                }
            }
        });
    }

    public void setDataArray(List<BookShelfItem> items) {
        // a copy: the presenter's background tasks change its lists before they refresh the view
        this.items = items != null ? new ArrayList<BookShelfItem>(items) : new ArrayList<BookShelfItem>();
        notifyDataSetChanged();
    }

    public List<BookShelfItem> getItems() {
        // This is the adapter's own copy, not the list that was passed in.
        return items;
    }

    public void setSelectItems(List<BookShelfItem> selectItems) {
        // The list is kept as given, not copied, so later changes to it show on the next rebind.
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
        // Toggling edit mode also removes or restores the ad cell, which shifts the grid positions
        // that follow it.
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
