package com.tormelin.changdulib.util;

import android.graphics.Bitmap;

import java.util.LinkedList;

/**
 * Page bitmaps of the image reader. The pool keeps the last maxSize bitmaps it handed out and
 * recycles them all on {@link #clear()}.
 */
public class BitmapPool {
    private static final BitmapPool instance = new BitmapPool();
    private final LinkedList<Bitmap> bitmaps = new LinkedList<Bitmap>();
    private int maxSize = 3;

    public static BitmapPool getInstance() {
        return instance;
    }

    public synchronized void setMaxSize(int size) {
        maxSize = size;
        while (bitmaps.size() > maxSize) {
            bitmaps.removeFirst();
        }
    }

    /** A new ARGB bitmap of the size, kept for a later clear. */
    public synchronized Bitmap obtain(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmaps.add(bitmap);
        if (bitmaps.size() > maxSize) {
            bitmaps.removeFirst();
        }
        return bitmap;
    }

    /** Recycles the kept bitmaps. */
    public synchronized void clear() {
        for (Bitmap b : bitmaps) {
            if (!b.isRecycled()) {
                b.recycle();
            }
        }
        bitmaps.clear();
    }
}
