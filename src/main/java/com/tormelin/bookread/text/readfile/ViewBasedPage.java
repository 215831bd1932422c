/*
 * Embeds an Android View in a page as a drawable, tappable element. The view is created once in
 * the constructor and filled by bindView during layout. Layout measures it to a fixed width and
 * places it between top and bottom in page coordinates. draw paints it onto the page canvas at
 * that offset. attachView can also add the view to a real parent and keep posting redraws while it
 * stays attached. Taps are mapped from page coordinates into the view's children, and image
 * loading callbacks trigger redraws.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.MainThread;

import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.os.SystemUtil;

public abstract class ViewBasedPage<T extends View> extends BasePageItem implements PageElement, TouchHandler, IDrawablePullover.DisplayCallback {
    /**
     * top and bottom are in page coordinates and are set only by layout; draw, isInside and tap
     * mapping all depend on them.
     */
    private float top;
    private float bottom;
    private float measuredHeight = 0;
    T view;
    /**
     * Fixed at construction and used as the exact measure width and layout width.
     */
    private float width = 0;

    public interface ViewContainer {
        View[] getChildViews();

        void refreshChildren();
    }

    public interface Recyclable {

        void recycle();
    }

    /**
     * createView runs here, before a subclass constructor body, so it cannot rely on subclass
     * fields. The view starts INVISIBLE, and errors while preparing it are logged rather than
     * thrown.
     */
    public ViewBasedPage(Context context, StringBuffer buffer, int width) {
        super(buffer);
        this.width = width;
        this.view = createView(context);
        try {
            SystemUtil.prepareView(view);
            view.setVisibility(View.INVISIBLE);

        } catch (Throwable e) {
            LogUtil.d(e);
        }
    }

    /**
     * Builds the view's hit rect in the root's coordinates by adding each ancestor's x and y up
     * to, but not including, the root. Example: a child at (10, 5) inside a layout at (0, 100) in
     * the root gives a rect starting at (10, 105).
     */
    private void getRectInRoot(View v, View root, Rect outRect) {
        v.getHitRect(outRect);
        if (v == root) {
            return;
        }
        do {
            v = (View) v.getParent();
            if (v == null || v == root) {
                return;
            }
            outRect.offset((int) v.getX(), (int) v.getY());
        } while (v != root);
    }

    /**
     * Calls scheduleAutoHide, which posts this runnable again, so the loop ends only when the view
     * loses its parent or recycle removes the callback.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            scheduleAutoHide();
        }
    };

    // redraws the page every 3 seconds while the view is attached
    private void scheduleAutoHide() {
        if (view == null)
            return;
        ViewParent parent = view.getParent();
        if (parent == null)
            return;
        dispatchRedraw(false);
        view.postDelayed(hideRunnable, 3000);
    }

    @Override
    protected void performClickAt(int x, int y) {
        // Repeated taps are dropped through AppUtil.isClickAllowed, keyed by the view's hash code.
        if (!AppUtil.isClickAllowed(view.hashCode(), 900)) {
            return;
        }

        if (view instanceof ViewContainer) {
            // Only y is shifted by top, because the view is laid out from x = 0. Every child whose
            // rect contains the point is clicked, so overlapping children can all fire.
            y = (int) (y - top);
            Rect rect = new Rect();
            ViewBasedPage.ViewContainer container = (ViewBasedPage.ViewContainer) view;
            View[] childViews = container.getChildViews();
            if (childViews == null)
                return;
            for (View child : childViews) {
                if (child == null)
                    continue;
                getRectInRoot(child, view, rect);
                if (rect.contains(x, y)) {
                    child.performClick();
                }
            }
        }
    }

    @Override
    public boolean isInside(int measuredHeight, float y) {
        return y >= top && y <= bottom;
    }

    @Override
    public void clearCache() {
        try {
            if (this.view != null) {
                this.view.destroyDrawingCache();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @MainThread
    @Override
    public void draw(Canvas c, Paint bkPaint) {
        if (!canDraw()) {
            return;
        }
        try {
            c.save();
            c.translate(0, top);
            view.draw(c);
            c.restore();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onEnterScreen() {
        requestRedraw();
    }

    @Override
    protected void onExitScreen() {
        requestRedraw();
    }

    @Override
    public float getPageHeight() {
        return measuredHeight;
    }

    public T getView() {
        return view;
    }

    @Override
    public boolean hitTest(float x, float y) {
        if (view instanceof ViewContainer) {
            y = (int) (y - top);
            Rect rect = new Rect();
            ViewContainer container = (ViewContainer) view;
            View[] childViews = container.getChildViews();
            if (childViews == null)
                return false;
            for (View child : childViews) {
                if (child == null)
                    continue;

                getRectInRoot(child, view, rect);
                if (rect.contains((int) x, (int) y)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public float getTop() {
        return top;
    }

    @Override
    public void onError(String path, int err_code, String message) {
        requestRedraw();
    }

    @Override
    public void onDrawableLoaded(String path, Drawable data) {
        requestRedraw();
    }

    @Override
    public float layout(float left, float top, int measuredHeight) {
        bindView(view);

        view.measure(View.MeasureSpec.makeMeasureSpec((int) width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        this.measuredHeight = view.getMeasuredHeight();

        // A fixed-height view that would overflow is measured again to exactly the space left
        // below top, never less than 0.
        if ((top + this.measuredHeight > measuredHeight) && isFixedHeight()) {
            view.measure(View.MeasureSpec.makeMeasureSpec((int) width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec((int) Math.max(0, measuredHeight - top), View.MeasureSpec.EXACTLY));
            this.measuredHeight = view.getMeasuredHeight();
        }

        // When isBottomAligned is true the view keeps the requested top, raised to getMinTop;
        // otherwise its bottom is pinned to measuredHeight.
        if (isBottomAligned()) {
            this.top = Math.max(top, getMinTop(measuredHeight));
        } else {
            this.top = (measuredHeight - this.measuredHeight);// bottom
        }
        this.bottom = this.top + this.measuredHeight;

        // With layout params present only their sizes are updated; without them the view is laid
        // out directly at the measured size.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            lp.width = (int) width;
            lp.height = (int) this.measuredHeight;
        } else {
            view.layout(0, 0, (int) width, (int) this.measuredHeight);
        }
        return bottom;
    }

    @Override
    public void onBitmapLoaded(int type, Bitmap bitmap, String path) {
        requestRedraw();
    }

    abstract void bindView(T v);

    abstract T createView(Context context);

    @Override
    public void attachView(ViewGroup parent) {
        try {
            final ViewParent p = view.getParent();
            if (p instanceof ViewGroup) {
                ((ViewGroup) p).removeView(view);
            }
        } catch (Throwable e) {
        }

        parent.addView(view);

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = (int) width;
        lp.height = (int) this.measuredHeight;

        // isVisible returns false by default, so the view is made GONE and shifted left, and no
        // redraw loop starts.
        boolean visible = isVisible();
        view.setVisibility(visible ? View.VISIBLE : View.GONE);

        // a hidden view is moved far off screen
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            mlp.leftMargin = visible ? 0 : -50000;
            mlp.topMargin = (int) top;
        }

        if (visible) {
            scheduleAutoHide();
        }
    }

    protected boolean isVisible() {
        return false;
    }

    @Override
    public void recycle() {
        // Stops the redraw loop before detaching, so no posted runnable keeps running for a
        // recycled page.
        this.view.removeCallbacks(hideRunnable);
        final ViewParent p = view.getParent();
        if (p instanceof ViewGroup) {
            ((ViewGroup) p).removeView(view);
        }
        super.recycle();
    }

    protected int getMinTop(float measuredHeight) {
        return 0;
    }

    protected boolean isBottomAligned() {
        return true;
    }

    protected boolean isFixedHeight() {
        return false;
    }

    protected float getViewWidth() {
        return width;
    }

    /**
     * The copy shares the same view object as the source, so recycling either page detaches that
     * view for both.
     */
    public ViewBasedPage(ViewBasedPage<T> source) {
        super(source);
        this.top = source.top;
        this.bottom = source.bottom;
        this.measuredHeight = source.measuredHeight;
        this.width = source.width;
        this.view = source.view;
    }

}
