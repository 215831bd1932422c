/*
 * Tests the nickname editor opened from the personal page and the redeem-code screen, against a
 * fresh stub server. setUp saves a returning user's session built from the cached user-info
 * response. userInfo rereads that cache, so the nickname test can wait until the cache holds the
 * new name. await polls without failing on timeout, so each await is followed by its own
 * assertion. saveName builds a new name screen for every attempt and returns its result intent
 * only when the screen accepted the name.
 */
package com.tormelin.bookshelf.usergrade;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tormelin.ProgramSteps;
import com.tormelin.R;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.RefreshType;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile edit (nickname) from the personal page, and the redeem code screen. */
@RunWith(RobolectricTestRunner.class)
public class UserGradeTest {

    @Before
    public void setUp() throws Exception {
        StubServer.stop();
        StubServer.start();
        // stored as a returning user's: the start-up, which may run after this, sets the stored session
        SessionManager.saveUserSession(new UserSession().update(null, userInfo()));
    }

    /**
     * Reads the cache on every call, so it returns the response as it is stored at that moment.
     */
    private static ProtocolData.GetUserInfoResponse userInfo() {
        return new DataRequestManager().loadFromCache(RefreshType.ACT, 1001, new NetWriter().url(1001),
                ProtocolData.GetUserInfoResponse.class);
    }

    /**
     * Up to 500 rounds of 100 ms looper time and 10 ms real sleep; it returns quietly if the
     * condition never becomes true.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** The save button of the navigation bar: the view showing the save text. */
    private static View find(View v, String text) {
        // Only a view whose whole text equals text matches; the first one in depth-first order is
        // returned.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Each call builds a new screen from the same intent, so a refused attempt leaves nothing
     * behind for the next one.
     */
    private static Intent saveName(Intent open, String name) {
        UserEditNameActivity edit = Robolectric.buildActivity(UserEditNameActivity.class, open).setup().get();
        ((EditText) edit.findViewById(R.id.et_name)).setText(name);
        find(edit.getWindow().getDecorView(), edit.getString(R.string.common_button_save)).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity shadow = shadowOf(edit);
        // A result is returned only if the screen is finishing with RESULT_OK; a refused name
        // gives null.
        return edit.isFinishing() && shadow.getResultCode() == Activity.RESULT_OK ? shadow.getResultIntent() : null;
    }

    @Test
    public void editedNicknameIsStored() throws Exception {
        PersonalEditActivity personal = Robolectric.buildActivity(PersonalEditActivity.class).setup().get();
        ProgramSteps.tap(personal.findViewById(R.id.et_name_rt));
        ShadowActivity.IntentForResult open = shadowOf(personal).getNextStartedActivityForResult();
        assertEquals(UserEditNameActivity.class.getName(), open.intent.getComponent().getClassName());
        // The editor passes the current nickname, Guest from the saved session, as the name extra.
        assertEquals("Guest", open.intent.getStringExtra("name"));

        // Three spaces count as empty and are refused with the alert toast checked next.
        assertEquals("an empty name is refused", null, saveName(open.intent, "   "));
        assertEquals(personal.getString(R.string.usergrade_edit_null_alert), ShadowToast.getTextOfLatestToast());

        // The name with spaces is accepted and is expected shown, and stored, as Nova.
        Intent result = saveName(open.intent, " Nova ");
        shadowOf(personal).receiveResult(open.intent, Activity.RESULT_OK, result);
        assertEquals("Nova", ((TextView) personal.findViewById(R.id.et_name)).getText().toString());
        await(() -> "Nova".equals(userInfo().nickName));
        // Repeated because await does not fail by itself; this assertion reports a name that never
        // arrived.
        assertEquals("Nova", userInfo().nickName);
    }

    @Test
    public void invalidRedeemCodeShowsTheError() throws Exception {
        CodeCheckActivity check = Robolectric.buildActivity(CodeCheckActivity.class,
                new Intent().putExtra("code", "NOPE-123")).setup().get();
        ProgramSteps.tap(check.findViewById(R.id.submit_dui));
        // The latest toast stays null until one is shown, so this waits for the server's reply.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("invalid code: NOPE-123", ShadowToast.getTextOfLatestToast());
        // A refused code leaves the screen open.
        assertFalse(check.isFinishing());
    }

    @Test
    public void giftBookCodePutsTheSavedBookOnTheShelf() throws Exception {
        CodeCheckActivity check = Robolectric.buildActivity(CodeCheckActivity.class,
                new Intent().putExtra("code", "BOOK-1001")).setup().get();
        ProgramSteps.tap(check.findViewById(R.id.submit_dui));
        // The gift code should put book 1001 on the shelf and close the screen.
        await(() -> BookshelfManager.isOnShelf("1001"));
        assertTrue(BookshelfManager.isOnShelf("1001"));
        assertTrue(check.isFinishing());
    }
}
