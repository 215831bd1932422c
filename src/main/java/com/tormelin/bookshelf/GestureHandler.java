/*
 * Runs a single drag of a shelf cell. showPanel picks the cell and its adapter position,
 * handleTouch moves that same view by translation as touch events arrive, and on lift drop chooses
 * between a drag-out, a join or a reorder through the DragListener. A drag is active while
 * dragView is non-null, so handleTouch does nothing until showPanel has run. hide, a cancel or a
 * shelf update ends the drag and restores the view's translation and alpha.
 */
package com.tormelin.bookshelf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.bookshelf.BookshelfManager.BookShelfItem;

import java.util.List;

/**
 * Drags a long-pressed shelf cell in edit mode. Dropped on another cell, the items are joined
 * (when the drag listener allows) or reordered; dropped outside the grid, the item leaves its
 * folder.
 */
public class GestureHandler {
    private final BookShelfRecyclerView recyclerView;
    private final ShelfEditController.EditPanelHost panel;
    private DragListener dragListener;
    private View dragView;
    /**
     * Adapter position of the dragged cell, read in showPanel. It is kept after hide so that drop
     * can still use it.
     */
    private int from = -1;
    /**
     * Grid-relative point of the first touch event handled after showPanel. Translations are
     * measured from this point.
     */
    private float downX, downY;
    /**
     * Stays false until the first touch event of the current drag records downX and downY.
     */
    private boolean started;

    public GestureHandler(Activity activity, BookShelfRecyclerView recyclerView, ShelfEditController.EditPanelHost panel) {
        this.recyclerView = recyclerView;
        this.panel = panel;
    }

    public void setDragListener(DragListener listener) {
        dragListener = listener;
    }

    /** Starts dragging the cell. */
    public void showPanel(View cell) {
        // A cell with no adapter position, such as one being removed, gives NO_POSITION, and no
        // drag starts.
        from = recyclerView.getChildAdapterPosition(cell);
        if (from == RecyclerView.NO_POSITION) {
            return;
        }
        // An open edit panel is closed so it does not stay up during the drag.
        if (panel != null && panel.isEditPanelShowing()) {
            panel.closeEditPanel();
        }
        dragView = cell;
        started = false;
        dragView.setAlpha(0.7f);
        if (dragListener != null) {
            // from is passed for both arguments because the cell has not moved yet.
            dragListener.onDragStart(from, from);
        }
    }

    public boolean isShowing() {
        return dragView != null;
    }

    /** Ends a drag without dropping. */
    public void hide() {
        if (dragView != null) {
            dragView.setTranslationX(0);
            dragView.setTranslationY(0);
            dragView.setAlpha(1f);
            dragView = null;
        }
    }

    /** The shelf changed under the drag: the dragged position is no longer valid. */
    public void update(BookShelfContract.BookShelfPresenter.ShelfUpdate update) {
        hide();
    }

    /** Moves or drops the dragged cell; false when no drag is going on. */
    public boolean handleTouch(MotionEvent ev) {
        if (dragView == null) {
            return false;
        }
        int[] loc = new int[2];
        recyclerView.getLocationOnScreen(loc);
        // Subtracting the grid's screen origin from the raw screen point gives grid coordinates.
        // Both findChildViewUnder and the bounds check in drop work in that space.
        float x = ev.getRawX() - loc[0], y = ev.getRawY() - loc[1];
        if (!started) {
            downX = x;
            downY = y;
            started = true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Example: the first point is (100, 200) and the finger is now at (130, 180), so
                // the cell shifts 30 right and 20 up.
                dragView.setTranslationX(x - downX);
                dragView.setTranslationY(y - downY);
                return true;
            case MotionEvent.ACTION_UP:
                // The view is held before hide clears dragView. hide also resets its translation
                // before drop runs, so findChildViewUnder, which counts translation, finds the
                // cell under the finger rather than the dragged cell.
                View drag = dragView;
                hide();
                drop(drag, x, y);
                return true;
            case MotionEvent.ACTION_CANCEL:
                hide();
                return true;
            // Other actions, such as a further down event, are consumed during a drag but change
            // nothing.
            default:
                return true;
        }
    }

    private void drop(View drag, float x, float y) {
        if (dragListener == null) {
            return;
        }
        // A point outside the grid's bounds counts as dragged out. The item at from is handed over
        // only while from is still inside the adapter's list; otherwise nothing happens.
        if (x < 0 || y < 0 || x > recyclerView.getWidth() || y > recyclerView.getHeight()) {
            List<BookShelfItem> items = ((BookShelfRecyclerViewAdapter) recyclerView.getAdapter()).getItems();
            if (from < items.size()) {
                dragListener.onDragOut(items.get(from), from);
            }
            return;
        }
        View target = recyclerView.findChildViewUnder(x, y);
        int to = target == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(target);
        // A drop on empty space, on the dragged cell itself, or on a cell with no position does
        // nothing.
        if (target == null || target == drag || to == RecyclerView.NO_POSITION) {
            return;
        }
        // canDrop decides between joining and reordering. Example: dragging from 2 onto 5 calls
        // onDrop(2, 5) when allowed, otherwise onReorder(2, 5).
        if (dragListener.canDrop(from, to)) {
            dragListener.onDrop(from, to);
        } else {
            dragListener.onReorder(from, to);
        }
    }
}
