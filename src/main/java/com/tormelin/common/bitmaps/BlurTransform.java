package com.tormelin.common.bitmaps;

import android.graphics.Bitmap;

/** Blurs a bitmap with a box blur run three times (close to a Gaussian blur). */
public class BlurTransform {
    private static final int PASSES = 3;
    private final int radius;
    private final boolean recycleSource;

    /**
     * @param radius        blur radius in pixels
     * @param recycleSource whether the source bitmap is recycled once the blurred copy exists
     */
    public BlurTransform(int radius, boolean recycleSource) {
        this.radius = radius;
        this.recycleSource = recycleSource;
    }

    public Bitmap apply(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[pixels.length];
        for (int i = 0; i < PASSES; i++) {
            blur(pixels, tmp, w, h, 1, w);
            blur(tmp, pixels, h, w, w, 1);
        }
        Bitmap out = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        if (recycleSource && out != source) {
            source.recycle();
        }
        return out;
    }

    /** One box pass along lines of length len (step apart), count lines (lineStep apart). */
    private void blur(int[] in, int[] out, int len, int count, int step, int lineStep) {
        int r = Math.max(1, radius);
        for (int line = 0; line < count; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int p = in[base + k * step];
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                out[base + i * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
