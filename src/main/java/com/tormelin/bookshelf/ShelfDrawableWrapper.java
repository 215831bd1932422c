/*
 * Wraps another drawable and forwards drawing, opacity, alpha and color filter to it, and adds a
 * shown flag that callers read and set.
 */
package com.tormelin.bookshelf;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

public class ShelfDrawableWrapper extends Drawable {
    private final Drawable drawable;
    private boolean visible = true;

    public ShelfDrawableWrapper(Drawable drawable) {
        this.drawable = drawable;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public boolean isShown(){
        return visible;
    }

    public void setShown(boolean show){
        visible = show;
    }

    /**
     * 以下是对Drawable的包装
     */
    @Override
    public void draw(Canvas canvas) {
        // Draws using the inner drawable's own bounds, which the wrapper does not change.
        drawable.draw(canvas);
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

}
