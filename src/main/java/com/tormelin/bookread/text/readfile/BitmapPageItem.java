/*
 * Lays out and draws one bitmap from the app settings as a page element, centred across the page
 * width, and reports taps on it. The constructor fixes only the horizontal bounds; layout sets the
 * vertical ones that draw, containsPoint and isInRange read, so it must run first. Pressing dims
 * the bitmap and asks for a redraw, and a hit sends a click notice to the reader.
 */
package com.tormelin.bookread.text.readfile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.tormelin.AppConfig;
import com.tormelin.bookread.text.BookReadReceiver;
import com.tormelin.bookread.text.textpanel.TypesetBase;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.setting.AppSettings;

public class BitmapPageItem extends BasePageItem implements PageElement, TouchHandler {

    private Bitmap bitmap;
    private float top, bottom, gapBelow = 0;
    RectF bounds;

    private static boolean debugEnabled = AppConfig.defaultFlag;

    public BitmapPageItem(StringBuffer bookBuffer, TypesetBase typesetBase) {
        super(bookBuffer);

        bitmap = AppSettings.getInstance().getPageBitmap();

        bounds = new RectF();
        int pageWidth = typesetBase.getWidth();
        int bitmapWidth = bitmap.getWidth();
        // Integer division centres the bitmap: a 1080 px page and a 301 px bitmap give left 389
        // and right 690.
        bounds.left = (pageWidth - bitmapWidth) / 2;
        bounds.right = (pageWidth + bitmapWidth) / 2;
    }

    @Override
    protected boolean containsPoint(float x, float y) {
        return bounds.contains(x, y);
    }

    @Override
    public float getTop() {
        return top;
    }

    @Override
    public boolean isInRange(int vtype, float y) {
        // Only y is checked, and the stored bottom includes the 10 dp gap, so a y just below the
        // image still counts.
        return y >= top && y <= bottom;
    }

    @Override
    protected void onHit(int xx, int yy) {
        BookReadReceiver.notifyClick();
    }

    @Override
    protected void onPressStart() {
        requestRedraw();
    }

    @Override
    protected void onPressEnd() {
        requestRedraw();
    }

    @Override
    public float getGapBelow() {
        return gapBelow;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (!isShown()) {
            return;
        }

        int alpha = paint.getAlpha();

        paint.setDither(true);

        // The caller's alpha is saved above and restored after drawing, so the pressed
        // half-transparency does not carry over to later items drawn with the same paint.
        if (isPressed()) {
            paint.setAlpha(128);
        }

        canvas.drawBitmap(bitmap, bounds.left, bounds.top, paint);

        paint.setAlpha(alpha);
    }

    @Override
    public float layout(float x, float y, int maxHeight) {
        this.top = y;

        bounds.top = top;
        bounds.bottom = bounds.top + bitmap.getHeight();

        // Example: y 100, a 200 px bitmap and 10 dp as 30 px give bounds 100 to 300, bottom 330
        // and gapBelow 230, the whole height including the gap.
        bottom = bounds.bottom + AppUtil.dpToPxFrame(10f);

        gapBelow = bottom - top;
        return bottom;
    }

    public BitmapPageItem(BitmapPageItem other) {
        super(other);
        this.bitmap = other.bitmap;
        this.top = other.top;
        this.bottom = other.bottom;
        this.gapBelow = other.gapBelow;

        // The bitmap is shared, but bounds is a new RectF, so laying out the copy does not move
        // the original.
        this.bounds = new RectF(other.bounds);
    }
}
