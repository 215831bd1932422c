package com.tormelin.bookread.ndb.view;

import android.content.Context;
import android.view.View;

/** The view a magazine page is drawn in; subclasses draw it at {@link #getScale()}. */
public abstract class BaseLayerView extends View {
    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 4f;
    private float scale = 1f;

    public BaseLayerView(Context context) {
        super(context);
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        invalidate();
    }

    public void zoomIn() {
        setScale(scale * 1.25f);
    }

    public void zoomOut() {
        setScale(scale / 1.25f);
    }
}
