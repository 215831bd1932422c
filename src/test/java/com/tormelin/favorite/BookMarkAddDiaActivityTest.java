/*
 * Starts the add-bookmark dialog with a default summary extra and checks that the edit field shows
 * it. It then replaces the text, taps save, and reads the activity's result through Robolectric's
 * shadow: the activity must be finishing, with RESULT_OK and the edited text under the "summary"
 * extra.
 */
package com.tormelin.favorite;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.tormelin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The add-bookmark dialog: shows the proposed summary and hands back what the user saved. */
@RunWith(RobolectricTestRunner.class)
public class BookMarkAddDiaActivityTest {

    @Test
    public void saveReturnsTheEditedSummary() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BookMarkAddDiaActivity.class)
                .putExtra("defaultSummary", "It was a dark night");
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // layout's views exist when they are looked up.
        BookMarkAddDiaActivity dialog = Robolectric.buildActivity(BookMarkAddDiaActivity.class, start).setup().get();
        EditText text = dialog.findViewById(R.id.editText1);
        assertEquals("It was a dark night", text.getText().toString());

        text.setText("Storm begins");
        dialog.findViewById(R.id.button_save).performClick();

        // The shadow exposes the result code and intent stored by setResult, which a plain
        // Activity does not make readable.
        ShadowActivity shadow = shadowOf(dialog);
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("Storm begins", shadow.getResultIntent().getStringExtra("summary"));
    }
}
