/*
 * Builds a bar of four equal-width buttons, docks it at the bottom of the activity's content
 * frame, and sends each button's clicks to an EditBarCallback. The bar starts hidden. setEditMode
 * shows or hides it, and updateSelection turns buttons on or off by how many items are selected.
 */
package com.tormelin.bookshelf;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tormelin.R;
import com.tormelin.bookshelf.BookshelfManager.BookShelfItem;

import java.util.List;

/** The bar of edit actions shown at the bottom of the shelf in edit mode. */
public class EditBarHelper {

    /**
     * Receives the bar's clicks, with one method for each button.
     */
    public interface EditBarCallback {
        void onReset();

        void onOpen();

        void onMove();

        void onDelete();
    }

    private final LinearLayout bar;
    private final Button reset, open, move, delete;

    /**
     * The bar has to exist before addButton runs, since each button is added to it. The finished
     * bar is then added on top of what android.R.id.content already holds.
     */
    public EditBarHelper(Activity activity, final EditBarCallback callback) {
        bar = new LinearLayout(activity);
        bar.setBackgroundColor(0xf0ffffff);
        reset = addButton(activity, R.string.shelf_edit_reset);
        open = addButton(activity, R.string.shelf_edit_open);
        move = addButton(activity, R.string.shelf_edit_move);
        delete = addButton(activity, R.string.shelf_edit_delete);
        // One listener serves all four buttons and tells them apart by identity. Any view that is
        // not reset, open or move falls through to onDelete, and only the delete button reaches
        // that branch here.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == reset) {
                    callback.onReset();
                } else if (v == open) {
                    callback.onOpen();
                } else if (v == move) {
                    callback.onMove();
                } else {
                    callback.onDelete();
                }
            }
        };
        for (Button b : new Button[]{reset, open, move, delete}) {
            b.setOnClickListener(listener);
        }
        // The bar stays hidden until setEditMode(true).
        bar.setVisibility(View.GONE);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(bar,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private Button addButton(Activity activity, int text) {
        Button button = new Button(activity);
        button.setText(text);
        // A width of 0 with weight 1 splits the bar's width evenly, so each of the four buttons
        // gets a quarter.
        bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void setEditMode(boolean edit) {
        bar.setVisibility(edit ? View.VISIBLE : View.GONE);
    }

    /** Open needs exactly one selected item; move and delete need at least one. */
    public void updateSelection(List<BookShelfItem> selected, List<BookShelfItem> all) {
        // A null list counts as no selection, so every button ends up disabled. The all list is
        // not read. Example: with two items selected, reset, move and delete are enabled but open
        // is not.
        int count = selected == null ? 0 : selected.size();
        reset.setEnabled(count > 0);
        open.setEnabled(count == 1);
        move.setEnabled(count > 0);
        delete.setEnabled(count > 0);
    }
}
