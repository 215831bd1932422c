/*
 * Draws the rows around currentItem, with the current one centred between two lines and the others
 * fading with distance. A drag accumulates in scrollOffset, the pixel shift not yet turned into
 * whole items. onScroll turns each full item height into an item change through setCurrentItem,
 * which notifies listeners, and finger up drops the leftover. setCurrentItem does nothing until an
 * adapter with items is set.
 */
package com.tormelin.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.tormelin.wheel.widget.adapters.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker showing a few items around the current one, which sits in the middle
 * between two lines. Dragging or flinging moves the current item; each change goes to the
 * listeners.
 */
public class WheelView extends View {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final List<WheelListener> listeners = new ArrayList<>();
    private final GestureDetector gestureDetector;
    private WheelAdapter<?> adapter;
    private int visibleItems = 5;
    private int currentItem;
    /**
     * Reset to 0 on finger up, cancel and adapter change, so only a running drag draws rows off
     * their slots.
     */
    private float scrollOffset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xffdddddd);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes the detector receive the rest of the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dy is positive when the finger moves up, so dragging down makes the offset
                // positive and brings earlier items to the middle.
                scrollOffset -= dy;
                // With item height 100, offset 250 gives 2 steps: item 5 becomes 3 and 50 px of
                // offset remain.
                int steps = (int) (scrollOffset / itemHeight());
                if (steps != 0) {
                    int target = clamp(currentItem - steps);
                    scrollOffset -= (currentItem - target) * itemHeight();
                    // At an end the clamp leaves the item as is, so the offset is dropped rather
                    // than growing past the edge.
                    if (target == currentItem) {
                        scrollOffset = 0;
                    }
                    setCurrentItem(target);
                }
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // vy is in px/s. With item height 100, vy 2400 moves 3 items back, truncated
                // toward zero and clamped to the ends.
                setCurrentItem(clamp(currentItem - (int) (vy / (itemHeight() * 8))));
                return true;
            }
        });
    }

    private float itemHeight() {
        return textPaint.getTextSize() * 2;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int clamp(int item) {
        return Math.max(0, Math.min(count() - 1, item));
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setViewAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        currentItem = clamp(currentItem);
        scrollOffset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        if (count() == 0) {
            return;
        }
        item = clamp(item);
        if (item != currentItem) {
            int old = currentItem;
            currentItem = item;
            // A copy is iterated so a listener may add listeners while being told.
            for (WheelListener l : new ArrayList<>(listeners)) {
                l.onWheelChanged(this, old, item);
            }
        }
        invalidate();
    }

    public void addChangingListener(WheelListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for visibleItems rows plus padding; resolveSize lets an exact or smaller parent
        // size win.
        int height = (int) (itemHeight() * visibleItems) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            scrollOffset = 0;
            invalidate();
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        float cx = getWidth() / 2f;
        canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, linePaint);
        canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, linePaint);
        // Draws one extra row on each side. With 5 visible items half is 3 and rows current-3 to
        // current+3 are drawn, so rows sliding in during a drag show. Indices outside the adapter
        // give null and are skipped.
        int half = visibleItems / 2 + 1;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            CharSequence text = adapter == null ? null : adapter.getItemText(i);
            if (text == null) {
                continue;
            }
            float y = centerY + (i - currentItem) * h + scrollOffset;
            // Distance is 0 at the centre and 1 at half rows away, where alpha falls to 76 (255 ×
            // 0.3, truncated).
            float distance = Math.min(1f, Math.abs(y - centerY) / (h * half));
            textPaint.setColor(i == currentItem ? Color.BLACK : Color.argb((int) (255 * (1 - distance * 0.7f)), 0x66, 0x66, 0x66));
            // Offsetting by half of ascent plus descent centres the glyphs vertically on y instead
            // of using y as the baseline.
            canvas.drawText(text, 0, text.length(), cx, y - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }
}
