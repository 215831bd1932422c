/*
 * Walks GuideActivity's start from the launcher through Robolectric with the StubServer running.
 * ProgramSteps.start opens an activity, follow picks up the activity it started, and waitFor polls
 * until a condition holds. State carries between steps through StorageManager2 keys (the privacy
 * agreement, the chosen gender and the open count), and the tests check each key as well as the
 * screens they lead to. firstStart is the shared first-launch path that the later tests build on.
 */
package com.tormelin.common.guide;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookshelf.BookShelfActivity;
import com.tormelin.home.Changdu;
import com.tormelin.splash.SplashActivity;
import com.tormelin.storage.StorageManager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static com.tormelin.ProgramSteps.follow;
import static com.tormelin.ProgramSteps.launcher;
import static com.tormelin.ProgramSteps.start;
import static com.tormelin.ProgramSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first start from the launcher: privacy dialog, gender, splash, home screen; and a returning user's start. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static int openCount() {
        // Zero means no open has been counted yet.
        return StorageManager2.getDefault().getInt(GuideActivity.APP_OPEN_COUNT_KEY, 0);
    }

    /** Agrees to the privacy dialog and chooses "men" on the gender page. */
    private static GuideActivity firstStart() {
        GuideActivity guide = start(GuideActivity.class, launcher());
        // button2 is the dialog's "Agree" button; button1 declines.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        guide.findViewById(R.id.man).performClick();
        return guide;
    }

    @Test
    public void freshInstallShowsPrivacyDialogFirst() {
        GuideActivity guide = start(GuideActivity.class, launcher());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Agree", ((TextView) dialog.findViewById(R.id.button2)).getText().toString());
        // The gender page's views are absent while the dialog waits.
        assertNull(guide.findViewById(R.id.man));
        assertEquals(0, openCount());
    }

    @Test
    public void agreeAndGenderLeadThroughSplashToHomeOnBookshelf() throws Exception {
        GuideActivity guide = firstStart();
        assertTrue(StorageManager2.getDefault().getBoolean("hasAgreePrivacyOnDialog", false));
        assertEquals(GenderSelector.GENDER_MALE, StorageManager2.getDefault().getInt(GenderSelector.FIRST_SELECT_GENDER_KEY, -1));
        assertEquals(1, openCount());
        // The guide finishes itself after starting the splash, whose intent carries the chosen
        // gender.
        assertTrue(guide.isFinishing());
        SplashActivity splash = follow(SplashActivity.class);
        assertEquals(GenderSelector.GENDER_MALE, splash.getIntent().getIntExtra(GenderSelector.FIRST_SELECT_GENDER_KEY, -1));
        waitFor(splash::isFinishing);
        Changdu home = follow(Changdu.class);
        assertEquals(R.id.changdu_tab_book_shelf, home.getCurrentTabId());
        android.app.Activity shelf = home.getLocalActivityManager().getActivity(BookShelfActivity.class.getName());
        // The shelf activity's window is hosted as the first child of the home's panel_shell.
        assertEquals(shelf.getWindow().getDecorView(), ((ViewGroup) home.findViewById(R.id.panel_shell)).getChildAt(0));
        RecyclerView tabs = home.findViewById(R.id.tabs);
        // The user info comes: its switches and the server's welfare address add the last-read, newer, welfare and
        // personal tabs.
        waitFor(() -> tabs.getAdapter().getItemCount() == 6);
    }

    @Test
    public void firstStartGuideShowsItsPictureUntilTapped() throws Exception {
        firstStart();
        SplashActivity splash = follow(SplashActivity.class);
        waitFor(splash::isFinishing);
        Changdu home = follow(Changdu.class);
        ViewGroup content = home.findViewById(android.R.id.content);
        // The guide overlay is added last to the content view once home is up, so the last child
        // is polled until it is a FrameLayout.
        waitFor(() -> content.getChildAt(content.getChildCount() - 1) instanceof FrameLayout);
        ViewGroup overlay = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        ImageView picture = (ImageView) overlay.getChildAt(0);
        assertEquals(R.drawable.guide_placeholder, shadowOf(picture.getDrawable()).getCreatedFromResId());
        overlay.performClick();
        // One tap on the overlay removes it from the content view.
        assertNull(overlay.getParent());
    }

    @Test
    public void decliningPrivacyClosesTheApp() {
        GuideActivity guide = start(GuideActivity.class, launcher());
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(guide.isFinishing());
        assertFalse(StorageManager2.getDefault().getBoolean("hasAgreePrivacyOnDialog", false));
        // Declining starts no activity at all, not even the splash.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void secondStartSkipsDialogAndGenderPage() {
        firstStart();
        // Clears the first run's started activities so the next intent read belongs to the second
        // start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        GuideActivity guide = start(GuideActivity.class, launcher());
        // Still only the first run's dialog: the second start showed no new one.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(guide.isFinishing());
        assertEquals(2, openCount());
        Intent toSplash = shadowOf(guide).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());
        // The gender stored on the first start is passed on without asking again.
        assertEquals(GenderSelector.GENDER_MALE, toSplash.getIntExtra(GenderSelector.FIRST_SELECT_GENDER_KEY, -1));
    }

    /** Home asks for the agreement only when a start skipped the guide, declining closes it; agreeing in the guide is enough. */
    @Test
    public void homeAsksForAgreementOnlyWhenItIsMissing() throws Exception {
        ActivityController<Changdu> direct = Robolectric.buildActivity(Changdu.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // android.R.id.button2 declines home's agreement dialog, after which home finishes.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        waitFor(direct.get()::isFinishing);
        // The declined home is torn down before the normal first start runs in the same test.
        direct.pause().stop().destroy();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        firstStart();
        SplashActivity splash = follow(SplashActivity.class);
        waitFor(splash::isFinishing);
        follow(Changdu.class);
        // The two shown dialogs are home's and the guide's; the latest is no longer showing, so
        // the home reached after the guide showed no new one.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** An update (not a first install) with no count yet starts counting at 99, so this open is the 100th. */
    @Test
    public void appOpenCountOfAnUpdateStartsAtHundred() {
        // Written before the first start so the app reads this install as an update.
        RuntimeEnvironment.getApplication().getSharedPreferences("PushInfo", 0).edit().putBoolean("isFirstInstall", false).commit();
        firstStart();
        assertFalse(ApplicationInit.isFirstInstall);
        assertEquals(100, openCount());
    }
}
