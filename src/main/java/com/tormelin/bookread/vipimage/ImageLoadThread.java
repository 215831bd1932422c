/*
 * Runs off the main thread. It reads the page bitmap from VipImage, allocates the page buffers,
 * cuts the page into text rows of word boxes and stores them in pageRects before sending 0 to the
 * load handler. Rows are bands of consecutive pixel rows that hold any ink. Each band is then
 * split by columns wherever a light gap is wider than half the band's height.
 */
package com.tormelin.bookread.vipimage;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * Prepares the page buffers and cuts the page image into text rows, each a list of word boxes
 * (runs of dark pixels separated by wide light gaps), then tells the load handler.
 */
public class ImageLoadThread extends Thread {
    protected final VipImage image;

    public ImageLoadThread(VipImage image) {
        this.image = image;
    }

    @Override
    public void run() {
        Bitmap bitmap = image.pageBitmap;
        if (bitmap == null) {
            // With no bitmap nothing is stored and the load handler gets no message.
            return;
        }
        VipImage.allocatePageBitmaps(image);
        image.pageRects = splitRows(bitmap);
        image.loadHandler.sendEmptyMessage(0);
    }

    private static boolean isInk(int color) {
        // Ink means more than half opaque and an RGB sum under 384. Grey 127,127,127 (sum 381)
        // counts as ink, while 128,128,128 (sum 384) and alpha exactly 128 do not.
        return Color.alpha(color) > 128 && (Color.red(color) + Color.green(color) + Color.blue(color)) < 384;
    }

    static ArrayList<ArrayList<Rect>> splitRows(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] line = new int[w];
        boolean[] inkRow = new boolean[h];
        for (int y = 0; y < h; y++) {
            bitmap.getPixels(line, 0, w, 0, y, w, 1);
            // Stops at the first ink pixel, since one is enough to mark the row.
            for (int x = 0; x < w && !inkRow[y]; x++) {
                inkRow[y] = isInk(line[x]);
            }
        }
        ArrayList<ArrayList<Rect>> rows = new ArrayList<>();
        int y = 0;
        // Groups runs of ink rows into bands from top up to but not including y; rows F T T F T
        // give bands 1–3 and 4–5.
        while (y < h) {
            if (!inkRow[y]) {
                y++;
                continue;
            }
            int top = y;
            while (y < h && inkRow[y]) {
                y++;
            }
            rows.add(splitWords(bitmap, top, y));
        }
        // A page with no ink at all becomes one box covering the whole bitmap, so the result is
        // never empty.
        if (rows.isEmpty()) {
            ArrayList<Rect> whole = new ArrayList<>();
            whole.add(new Rect(0, 0, w, h));
            rows.add(whole);
        }
        return rows;
    }

    private static ArrayList<Rect> splitWords(Bitmap bitmap, int top, int bottom) {
        int w = bitmap.getWidth();
        int height = bottom - top;
        int[] column = new int[height];
        ArrayList<Rect> words = new ArrayList<>();
        int start = -1;
        int lastInk = -1;
        for (int x = 0; x < w; x++) {
            bitmap.getPixels(column, 0, 1, x, top, 1, height);
            boolean ink = false;
            for (int c : column) {
                if (isInk(c)) {
                    ink = true;
                    break;
                }
            }
            if (ink) {
                if (start < 0) {
                    start = x;
                } else if (x - lastInk > height / 2) {
                    words.add(new Rect(start, top, lastInk + 1, bottom));
                    start = x;
                }
                lastInk = x;
            }
        }
        if (start >= 0) {
            words.add(new Rect(start, top, lastInk + 1, bottom));
        }
        return words;
    }
}
