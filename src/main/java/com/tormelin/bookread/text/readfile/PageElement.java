/*
 * Lets a page item clear its cache, lay itself out from a top position within a height and return
 * its bottom, and then draw onto a canvas.
 */
package com.tormelin.bookread.text.readfile;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface PageElement {

     void clearCache();

    public float layout(float left, float top, int measuredHeight);

    public void draw(Canvas c, Paint bkPaint);

}
