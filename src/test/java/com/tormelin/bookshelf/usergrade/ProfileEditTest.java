/*
 * Drives the profile editor's screens under Robolectric, each test starting from a freshly started
 * stub server, a returning-user session and a newly built editor. A test presses a row, and open
 * checks which screen that row started and builds that screen from the captured intent. The test
 * then drives that screen, hands its result back to the editor, and waits for the stub server to
 * hold the changed user field. The helper open stores the captured request in the field open, so a
 * later receiveResult must follow the open call that made that request.
 */
package com.tormelin.bookshelf.usergrade;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tormelin.ProgramSteps;
import com.tormelin.R;
import com.tormelin.changdulib.util.CryptoHelper;
import com.tormelin.zone.sessionmanage.SessionBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static com.tormelin.ProgramSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile editor's introduction, head image and password screens, as PersonalEditActivity opens them. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {
    /**
     * Built anew in setUp, so each test and helper works on the same editor instance for that
     * test.
     */
    private PersonalEditActivity personal;
    /**
     * Set by open; introductionIsStored passes its intent to receiveResult so the result is
     * matched to the request that started the screen.
     */
    private ShadowActivity.IntentForResult open;

    @Before
    public void setUp() throws Exception {
        // Stopping before starting makes every test begin with a newly started stub server,
        // whatever the previous test left running.
        StubServer.stop();
        StubServer.start();
        ProgramSteps.returningUser();
        // setup() takes the activity through create, start and resume, so its rows exist and take
        // presses.
        personal = Robolectric.buildActivity(PersonalEditActivity.class).setup().get();
    }

    /** Presses a row of the profile editor and starts the screen it opens for a result. */
    private <T extends Activity> T open(int row, Class<T> cls) {
        ProgramSteps.tap(personal.findViewById(row));
        // Robolectric's getNextStartedActivityForResult removes the request from its queue, so
        // each call sees only requests made since the last one.
        open = shadowOf(personal).getNextStartedActivityForResult();
        assertEquals(cls.getName(), open.intent.getComponent().getClassName());
        // The screen is built from the editor's own intent, so it receives whatever extras the
        // editor put in.
        return Robolectric.buildActivity(cls, open.intent).setup().get();
    }

    /**
     * Sets the text directly, without key events or focus changes.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Presses the navigation bar's right button (the one showing the complete text). */
    private static void complete(Activity a) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches every view whose text contains the complete text, ignoring
        // case, so the first match in the decor tree must be the right button; an empty list makes
        // get(0) throw.
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(R.string.pad_text_complete), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Runs what the click posted to the main looper, such as a toast or the screen finishing.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void introductionIsStored() throws Exception {
        IntroduceEditActivity edit = open(R.id.er_introduce, IntroduceEditActivity.class);
        // The surrounding spaces make the later checks require trimming: both the editor and the
        // server must show the text without them.
        type(edit, R.id.et_content, " Reads at night ");
        edit.findViewById(R.id.save).performClick();
        ShadowLooper.idleMainLooper();
        // Robolectric does not return results by itself, so the edit screen's result code and
        // intent are handed to the editor by hand.
        shadowOf(personal).receiveResult(open.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("Reads at night", ((TextView) personal.findViewById(R.id.tv_introduce)).getText().toString());
        // The server field is checked after the shown text, since the upload can complete later
        // than the result is shown.
        waitFor(() -> "Reads at night".equals(StubServer.userField("intro")));
    }

    /** Without a crop tool (as here) the picker hands over the picked image itself, which is uploaded as the
     * head; the stored session takes its url from the user info. */
    @Test
    public void pickedHeadImageIsUploaded() throws Exception {
        ProgramSteps.tap(personal.findViewById(R.id.et_avatar_rt));
        // The avatar row shows a dialog; its gallery item is what starts the ACTION_PICK request
        // read next.
        ProgramSteps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ly_from_gallery));
        Intent pick = shadowOf(personal).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(36, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The resolver shadow serves these PNG bytes for the picked uri, so the editor can open
        // the uri as an image.
        shadowOf(personal.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(personal).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The null check keeps the condition false, instead of throwing, until the upload reaches
        // the server.
        waitFor(() -> StubServer.userField("head") != null
                && StubServer.userField("head").equals(new SessionBuilder().load().getHeadUrl()));
    }

    @Test
    public void passwordIsSetOnlyWhenBothEntriesMatch() throws Exception {
        ResetPasswardActivity reset = open(R.id.rt_set_passward, ResetPasswardActivity.class);
        type(reset, R.id.old_passward, "guest00");
        type(reset, R.id.first_passward, "secret12");
        // The two new entries differ only in the last character, which should produce the
        // repeat-error toast and no request.
        type(reset, R.id.second_passward, "secret13");
        complete(reset);
        assertEquals(reset.getString(R.string.session_message_passwordRepeatError), ShadowToast.getTextOfLatestToast());
        // A null pwd field shows that nothing reached the server on the mismatched attempt.
        assertNull(StubServer.userField("pwd"));
        assertFalse(reset.isFinishing());

        // Only the second entry is corrected; the old and first entries keep the text typed above.
        type(reset, R.id.second_passward, "secret12");
        complete(reset);
        waitFor(reset::isFinishing);
        // The expected value is computed with the same helper and key, so the server must hold the
        // encrypted form, not the plain text.
        assertEquals(CryptoHelper.getInstance().encrypt("ENCRYPTION_KEY_PLACEHOLDER", "secret12"), StubServer.userField("pwd"));
    }

    /** The privacy row opens the switches; one of them. */
    private CheckBox privacySwitch(int index) {
        // a second after the last press (the editor ignores quicker ones); what the screens opened before asked for,
        // such as permissions, is not what this row opens
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        shadowOf(personal.getApplication()).clearNextStartedActivities();
        ProgramSteps.tap(personal.findViewById(R.id.et_privacy));
        PrivateSettingActivity privacy = ProgramSteps.follow(PrivateSettingActivity.class);
        // The switches are children of the first child of the content view; index counts from 0 in
        // that order.
        return (CheckBox) ((ViewGroup) ((ViewGroup) privacy.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
    }

    @Test
    public void privacySwitchStaysChangedWhenOpenedAgain() throws Exception {
        // Index 1 is the switch whose change the server records as AcceptMessage; the test expects
        // it to start checked.
        CheckBox messages = privacySwitch(1);
        assertTrue(messages.isChecked());
        ProgramSteps.tap(messages);
        // The server stores the switch state as the text false, not as a boolean.
        waitFor(() -> "false".equals(StubServer.userField("AcceptMessage")));
        // Each call opens a new privacy screen, after a one-second pause, until one shows the
        // switch unchecked.
        waitFor(() -> !privacySwitch(1).isChecked());
        assertTrue("the other switch is untouched", privacySwitch(0).isChecked());
    }
}
