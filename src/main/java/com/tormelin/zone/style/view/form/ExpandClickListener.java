/*
 * Expands a message row's explanation when its expand control is tapped.
 */
package com.tormelin.zone.style.view.form;

import android.view.View;
import android.widget.TextView;

/**
 * "Expand" shows the whole explanation and is remembered for the row.
 */
public class ExpandClickListener implements View.OnClickListener {
    private final StyleWinMessageFormView formView;
    private final TextView textView;

    public ExpandClickListener(StyleWinMessageFormView formView, TextView textView) {
        this.formView = formView;
        this.textView = textView;
    }

    @Override
    public void onClick(View v) {
        // The text gets unlimited lines, the tapped control is hidden, and the form is told not to
        // show the expand control for this row again.
        textView.setMaxLines(Integer.MAX_VALUE);
        v.setVisibility(View.GONE);
        StyleWinMessageFormView.saveShowExtend(formView, false);
    }
}
