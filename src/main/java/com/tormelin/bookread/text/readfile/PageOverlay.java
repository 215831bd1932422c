/*
 * Keeps an anchor point and draws the attached page's note bitmap with its bottom-left corner on
 * that anchor. Taps are tested against the same rectangle. Nothing is drawn or hit until attach
 * has been called and the anchor is not at (0, 0).
 */
package com.tormelin.bookread.text.readfile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

/**
 * The note icon drawn at the end of a chapter's text, anchored where the text ends; (0, 0) hides
 * it. A tap on it is taken by the page.
 */
public class PageOverlay {
    private ChapterTextPage page;
    private float anchorX;
    private float anchorY;

    public void attach(ChapterTextPage page) {
        this.page = page;
    }

    /**
     * Only the anchor is copied, so a copy needs its own attach before it shows.
     */
    public void copyFrom(PageOverlay other) {
        anchorX = other.anchorX;
        anchorY = other.anchorY;
    }

    public void setAnchor(float x, float y) {
        anchorX = x;
        anchorY = y;
    }

    private boolean isShown() {
        return page != null && (anchorX != 0 || anchorY != 0);
    }

    public boolean onTouch(float x, float y, int action) {
        if (!isShown()) {
            return false;
        }
        Bitmap icon = page.getNoteBitmap();
        // A null bitmap never hits. With anchor (10, 200) and a 32×32 icon, x from 10 to 42 and y
        // from 168 to 200 count as hits, edges included.
        boolean hit = icon != null && x >= anchorX && x <= anchorX + icon.getWidth()
                && y >= anchorY - icon.getHeight() && y <= anchorY;
        // Every action inside the icon returns true, so down and move are consumed too. Only the
        // up action asks the page to redraw.
        if (hit && action == MotionEvent.ACTION_UP) {
            page.requestRedraw();
        }
        return hit;
    }

    public void draw(Canvas canvas, Paint paint) {
        if (!isShown()) {
            return;
        }
        Bitmap icon = page.getNoteBitmap();
        if (icon != null) {
            // The top is the anchor minus the icon height, so the drawn area matches the hit
            // rectangle tested in onTouch.
            canvas.drawBitmap(icon, anchorX, anchorY - icon.getHeight(), paint);
        }
    }
}
