/*
 * Bundles an image view with a placeholder drawable and optional extras (a level, a tag, an outer
 * view, a shelf item), chosen by constructor. load optionally paints the placeholder first. Then,
 * if the holder is enabled and has an item, it asks the bookshelf manager to load that item's
 * cover into the same view.
 */
package com.tormelin.bookshelf;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.tormelin.bookshelf.BookshelfManager.BookShelfItem;

public class ShelfCoverHolder {
    private Drawable drawable;
    private ImageView imageView;
    private int level = 0;
    private View view;
    private String tag = null;
    private BookshelfManager.BookShelfItem item = null;
    /**
     * When false, load can still show the placeholder but skips the cover request.
     */
    private boolean enabled = true;

    public BookShelfItem getItem() {
        return item;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public View getView() {
        return view;
    }

    public String getTag() {
        return tag;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public int getLevel() {
        return level;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setItem(BookShelfItem item) {
        this.item = item;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public ShelfCoverHolder(ImageView imageView, Drawable drawable) {
        this.imageView = imageView;
        this.drawable = drawable;
    }

    public ShelfCoverHolder(ImageView imageView, Drawable drawable, int level) {
        this.imageView = imageView;
        this.drawable = drawable;
        this.level = level;
    }

    public ShelfCoverHolder(ImageView imageView, Drawable drawable, BookShelfItem item) {
        this.imageView = imageView;
        this.drawable = drawable;
        this.item = item;
    }

    public ShelfCoverHolder(ImageView imageView, Drawable drawable, String tag) {
        this.imageView = imageView;
        this.drawable = drawable;
        this.tag = tag;
    }

    public ShelfCoverHolder(View v, ImageView imageView, Drawable drawable, String tag) {
        this.view = v;
        this.imageView = imageView;
        this.drawable = drawable;
        this.tag = tag;
    }

    /** Shows the holder's drawable first when asked, then loads the item's cover into the view. */
    public void load(boolean showDrawable) {
        // The placeholder is skipped when it is not requested or is null, which leaves whatever
        // the view currently shows.
        if (showDrawable && drawable != null) {
            imageView.setImageDrawable(drawable);
        }
        // The cover request needs both the enabled flag and an item; holders built without an item
        // load no cover until setItem is called.
        if (enabled && item != null) {
            BookshelfManager.loadCover(imageView, item);
        }
    }
}
