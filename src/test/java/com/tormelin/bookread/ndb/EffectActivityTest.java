/*
 * Drives the page-turn effect picker through its row, its buttons and their list dialogs, and
 * reads the value labels it shows. Offline, the row and the option button each open a dialog;
 * picking items changes the labels, and closing returns RESULT_OK. A second picker then shows the
 * same choices, so the choice outlives the activity. Online, neither control opens a dialog and
 * back finishes the picker.
 */
package com.tormelin.bookread.ndb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page-turn effect picker as a reader starts it (extra "isonline"). */
@RunWith(RobolectricTestRunner.class)
public class EffectActivityTest {

    /**
     * The isonline extra decides whether the choice dialogs can open.
     */
    private static EffectActivity open(boolean online) {
        return Robolectric.buildActivity(EffectActivity.class, new Intent().putExtra("isonline", online)).setup().get();
    }

    /**
     * Depth-first search that returns the first ListView in a view tree; it is used to reach the
     * list inside a dialog's decor view.
     */
    private static ListView list(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = list(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void pickedEffectAndScrollModeAreKeptAndOfferedAgain() {
        EffectActivity picker = open(false);
        // These are the labels shown before anything is picked in this test.
        assertEquals("3D turn", text(picker, R.id.effect_cfg_value));
        assertEquals("Slide", text(picker, R.id.option_cfg_value));

        picker.findViewById(R.id.effect_cfg_row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Picks item 4 of the effect list; the dialog closes by itself after the pick.
        list(dialog.getWindow().getDecorView()).performItemClick(null, 4, 4);
        assertFalse(dialog.isShowing());
        picker.findViewById(R.id.effect_opt_btn).performClick();
        // Picks item 2 of the option list, which the option label then shows.
        list(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 2, 2);
        assertEquals("Roll", text(picker, R.id.effect_cfg_value));
        assertEquals("Curl", text(picker, R.id.option_cfg_value));

        // The closed dialog is built anew, checked on the new choice.
        picker.findViewById(R.id.effect_cfg_btn).performClick();
        assertEquals(4, list(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getCheckedItemPosition());
        picker.findViewById(R.id.close_button).performClick();
        assertTrue(picker.isFinishing());
        // The result code is set before finishing, so the caller receives OK.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // A fresh picker shows the earlier picks, so they are stored beyond the first instance.
        EffectActivity again = open(false);
        assertEquals("Roll", text(again, R.id.effect_cfg_value));
        assertEquals("Curl", text(again, R.id.option_cfg_value));
    }

    @Test
    public void onlineBookOffersNoChoiceAndBackCloses() {
        EffectActivity picker = open(true);
        picker.findViewById(R.id.effect_cfg_row).performClick();
        picker.findViewById(R.id.effect_opt_btn).performClick();
        // No dialog opened at all, so the latest dialog is still null.
        assertNull(ShadowDialog.getLatestDialog());
        // True means the back key was consumed; the picker also finishes.
        assertTrue(picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(picker.isFinishing());
    }
}
