/*
 * Draws the span's drawable itself when the alignment is ALIGN_CENTER, and leaves every other
 * alignment to ImageSpan.
 */
package com.tormelin.common.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/** An image span that can also centre its image on the text line (ALIGN_CENTER). */
public class AlignedImageSpan extends ImageSpan {

    /**
     * Kept because draw needs the alignment that was given to the constructor.
     */
    private final int align;

    public AlignedImageSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
        align = verticalAlignment;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        if (align != ALIGN_CENTER) {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
            return;
        }
        Drawable d = getDrawable();
        canvas.save();
        // Centres the drawable's bounds inside the line box from top to bottom; for example, top
        // 0, bottom 40 and a drawable height of 20 give an offset of 10.
        canvas.translate(x, top + (bottom - top - d.getBounds().height()) / 2f);
        d.draw(canvas);
        canvas.restore();
    }
}
