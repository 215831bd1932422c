/*
 * Links the first EditText and the first ImageView found in the box's view tree. The image view's
 * visibility follows the field's length: it is set once at bind time and again after every text
 * change. A tap on the image view empties the field, which runs the watcher and so hides the
 * button.
 */
package com.tormelin.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

/** Wires a text field box: its clear button (an image view in the box) empties the field and shows only while there is text. */
public class BookTextBinder {
    public static void bind(View box) {
        final EditText edit = find(box, EditText.class);
        final ImageView clear = find(box, ImageView.class);
        // A box that lacks either view is left unwired, with no listener added.
        if (edit == null || clear == null) {
            return;
        }
        // The watcher only reports later changes, so visibility is matched here to any text
        // already present; INVISIBLE keeps the button's layout space, so the field does not shift.
        clear.setVisibility(edit.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with length 0, which is what hides the
                // button.
                edit.setText("");
            }
        });
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clear.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * Depth-first and pre-order: the view itself is tested first, then each child in index order,
     * and the first match wins; null when nothing in the tree matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
