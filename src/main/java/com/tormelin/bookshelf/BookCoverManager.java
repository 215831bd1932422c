package com.tormelin.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookshelf.BookshelfManager.BookShelfItem;

import app.storage.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

/**
 * Covers of shelf items: the book's own cover file, a preset cover the user picked (coverType 2,
 * coverIndex into the presets), a custom image, and folder covers made from their first books.
 */
public class BookCoverManager {
    private static final int COVER_PRESET = 2;
    private static final int[] PRESET_COLORS = {0xff6d8fb3, 0xffb36d6d, 0xff6db380, 0xffb3a16d};
    private static final BookCoverManager INSTANCE = new BookCoverManager();

    public static BookCoverManager getInstance() {
        return INSTANCE;
    }

    public Bitmap readBitmap(InputStream in) {
        return BitmapFactory.decodeStream(in);
    }

    /** True if the book has a cover image file of its own. */
    public boolean hasCoverFile(BookShelfItem item) {
        return item.coverPath != null && new File(item.coverPath).exists();
    }

    /** True if the user picked a preset or a custom cover. */
    public boolean hasUserCover(BookShelfItem item) {
        return item.coverType == COVER_PRESET || !TextUtils.isEmpty(item.customCoverPath);
    }

    public int getCoverIndex(BookShelfItem item) {
        return item.coverType == COVER_PRESET ? item.coverIndex : -1;
    }

    /** The custom cover image, scaled down to a cover's size when asked; null if there is none. */
    public Bitmap getUserCoverBitmap(BookShelfItem item, boolean scaled) {
        if (TextUtils.isEmpty(item.customCoverPath) || !new File(item.customCoverPath).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (scaled) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(item.customCoverPath, options);
            int width = (int) ApplicationInit.appContext.getResources().getDimension(R.dimen.book_shelf_cover_width);
            options.inSampleSize = Math.max(1, options.outWidth / Math.max(1, width));
            options.inJustDecodeBounds = false;
        }
        return BitmapFactory.decodeFile(item.customCoverPath, options);
    }

    /** The preset the user picked, else the default cover. */
    public Drawable getCoverDrawable(BookShelfItem item) {
        int index = getCoverIndex(item);
        if (index >= 0) {
            return new ColorDrawable(PRESET_COLORS[index % PRESET_COLORS.length]);
        }
        return ApplicationInit.appContext.getResources().getDrawable(R.drawable.shelf_default_cover);
    }

    public Drawable loadCoverDrawable(String path) {
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        return bitmap == null ? null : new BitmapDrawable(ApplicationInit.appContext.getResources(), bitmap);
    }

    /** Downloads the book's cover from its image address when it has no cover file yet. */
    public boolean fetchCover(BookShelfItem item) {
        if (TextUtils.isEmpty(item.imgUrl) || item.path == null || item.isFolder()) {
            return false;
        }
        if (item.coverPath == null) {
            item.coverPath = BookPathUtil.getCoverPath(item.path);
        }
        File file = new File(item.coverPath);
        if (file.exists()) {
            return false;
        }
        try (InputStream in = new URL(item.imgUrl).openStream();
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            file.delete();
            return false;
        }
    }

    /** Draws a folder's cover from the covers of its first four books; true if one was made. */
    public boolean refreshCover(Context context, BookShelfItem folder) {
        if (folder == null || !folder.isFolder()) {
            return false;
        }
        List<BookShelfItem> children = folder.getChildren();
        int size = (int) context.getResources().getDimension(R.dimen.book_shelf_cover_width);
        if (children == null || children.isEmpty() || size <= 0) {
            return false;
        }
        int height = (int) (size / 0.74f);
        Bitmap bitmap = Bitmap.createBitmap(size, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int half = size / 2, halfHeight = height / 2;
        for (int i = 0; i < 4 && i < children.size(); i++) {
            BookShelfItem child = children.get(i);
            Rect cell = new Rect((i % 2) * half, (i / 2) * halfHeight, (i % 2) * half + half - 2, (i / 2) * halfHeight + halfHeight - 2);
            Bitmap cover = hasCoverFile(child) ? BitmapFactory.decodeFile(child.coverPath) : getUserCoverBitmap(child, true);
            if (cover != null) {
                canvas.drawBitmap(cover, null, cell, null);
            } else {
                Drawable d = getCoverDrawable(child);
                d.setBounds(cell);
                d.draw(canvas);
            }
        }
        File file = new File(StorageUtils.ensureStorageDir() + "/Images/folder_" + BookPathUtil.getFileName(folder.path) + ".png");
        file.getParentFile().mkdirs();
        try {
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            return false;
        }
        folder.coverPath = file.getAbsolutePath();
        return true;
    }
}
