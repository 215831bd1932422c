package com.tormelin.common.bitmaps;

import android.graphics.Bitmap;

/** Cuts the centre of a bitmap to an aspect ratio and scales it to a target width. */
public class CropTransform {
    private final float ratio;
    private final int targetWidth;
    private final float scale;

    /**
     * @param ratio       width / height of the result
     * @param targetWidth width of the result before scale; 0 or less keeps the cut's width
     * @param scale       factor applied to the target width
     */
    public CropTransform(float ratio, int targetWidth, float scale) {
        this.ratio = ratio;
        this.targetWidth = targetWidth;
        this.scale = scale;
    }

    /** The cut and scaled copy; null for a missing bitmap or a ratio that is not positive. */
    public Bitmap apply(Bitmap source) {
        if (source == null || !(ratio > 0)) {
            return null;
        }
        int w = source.getWidth(), h = source.getHeight();
        int cw = w, ch = Math.round(w / ratio);
        if (ch > h) {
            ch = h;
            cw = Math.round(h * ratio);
        }
        Bitmap cut = Bitmap.createBitmap(source, (w - cw) / 2, (h - ch) / 2, Math.max(1, cw), Math.max(1, ch));
        int outW = Math.max(1, Math.round((targetWidth > 0 ? targetWidth : cw) * scale));
        int outH = Math.max(1, Math.round(outW / ratio));
        return Bitmap.createScaledBitmap(cut, outW, outH, true);
    }
}
