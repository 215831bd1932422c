/*
 * Shows a grid of smileys whose adapter depends on the mode, and inserts a tapped smiley into the
 * attached text field through Smileyhelper's shared instance. The grid starts hidden and in local
 * mode. Taps do nothing until setParam supplies a field.
 */
package com.tormelin.chat.smiley;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

/**
 * The smiley keyboard under a text field: a grid of smileys, a tap inserts one into the field.
 * Mode chooses the smiley set (Smileyhelper.TYPE_LOCAL or TYPE_REMOTE).
 */
public class SmileyView extends LinearLayout {
    private final GridView grid;
    private EditText editText;
    private boolean showing;

    public SmileyView(Context context) {
        this(context, null);
    }

    public SmileyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        grid = new GridView(context);
        grid.setNumColumns(Smileyhelper.COLUMN_COUNT);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item at the tapped position is cast to SmileyInfo; a null item is
                // skipped.
                SmileyInfo smiley = (SmileyInfo) parent.getItemAtPosition(position);
                if (editText != null && smiley != null) {
                    Smileyhelper.getInstance().insertSmiley(smiley, editText);
                }
            }
        });
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setMode(Smileyhelper.TYPE_LOCAL);
        setShow(false);
    }

    /** The field smileys are inserted into. */
    public void setParam(EditText editText) {
        this.editText = editText;
    }

    public void setMode(int type) {
        // Each mode change builds a fresh adapter and drops the old one.
        grid.setAdapter(new SmileyAdapter(getContext(), type));
    }

    public void setShow(boolean show) {
        showing = show;
        // Only the grid is hidden, using GONE so it frees its space; this view keeps its own
        // visibility.
        grid.setVisibility(show ? VISIBLE : GONE);
    }

    public boolean isShowing() {
        return showing;
    }
}
