/*
 * Reads the text of editText1 and finishes the bookmark dialog screen with RESULT_OK, putting that
 * text in the result Intent.
 */
package com.tormelin.favorite;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.tormelin.R;

/**
 * Closes the bookmark dialog with the entered summary as result (extra "summary").
 */
public class BookMarkSaveClickListener implements View.OnClickListener {
    private final BookMarkAddDiaActivity activity;

    public BookMarkSaveClickListener(BookMarkAddDiaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EditText editText = (EditText) activity.findViewById(R.id.editText1);
        Intent data = new Intent();
        // An empty field still gives RESULT_OK with an empty string, not a missing extra.
        data.putExtra("summary", editText.getText().toString());
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
