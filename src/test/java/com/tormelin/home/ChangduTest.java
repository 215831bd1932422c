/*
 * Exercises the home activity against a stub server started and stopped around each test. The
 * tests cover the double back press to exit, storing a new push token, the welfare and newer tabs,
 * and two drawer entries. Tabs host child activities, so a tab's screen is read from the home
 * activity's LocalActivityManager, while screens started by a tap are reached with follow.
 * shownPage takes the URL a browser screen last loaded in its WebView and matches HTML headings in
 * what fetch returns for it. tapInDrawer opens the drawer from the shelf, waits until the target
 * control is on screen, and taps it.
 */
package com.tormelin.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;


import com.tormelin.ProgramSteps;
import com.tormelin.R;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.setting.SettingAll;
import com.tormelin.sign.NewSignActivity;
import com.tormelin.welfare.NewerWelfareActivity;
import com.tormelin.zone.BookStoreActivityTest;
import com.tormelin.zone.ShowInfoBrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static com.tormelin.ProgramSteps.fetch;
import static com.tormelin.ProgramSteps.follow;
import static com.tormelin.ProgramSteps.tapTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Back on the home screen: the first press warns, a second one within 2 s leaves the app; the tabs and pages the
 * server switches on; the settings' pages. */
@RunWith(RobolectricTestRunner.class)
public class ChangduTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void secondBackWithinTwoSecondsExits() {
        Changdu home = Robolectric.buildActivity(Changdu.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.dispatchKeyEvent(back);
        // Advancing the looper clock by 500 ms lets the warning toast show. The second press then
        // comes about 0.5 s after the first, inside the two-second window.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.dispatchKeyEvent(back);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(home.isFinishing());
    }

    @Test
    public void aNewPushTokenIsStored() {
        AppUtil.setPushToken("token-from-last-run");
        // The listener is a static field, so the success callback is called directly. It must
        // replace the token set just above.
        Changdu.sTokenListener.onSuccess("token-now");
        // Idling runs any work the callback queued on the main looper before the token is read
        // back.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("token-now", AppUtil.getPushToken());
    }

    private static String shownPage(Activity browser) throws Exception {
        // Robolectric's WebView shadow records the last URL passed to it instead of rendering it,
        // so the page body comes from fetching that URL.
        return fetch(shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void welfareTabShowsTheServersWelfarePage() throws Exception {
        Changdu home = Robolectric.buildActivity(Changdu.class).setup().get();
        tapTab(home, R.id.changdu_tab_welfare);
        // The welfare tab runs its page as a child activity, so it is taken from the
        // LocalActivityManager and not followed.
        ShowInfoBrowserActivity page = (ShowInfoBrowserActivity) home.getLocalActivityManager().getCurrentActivity();
        assertTrue(shownPage(page).contains("<h1>Welfare centre</h1>"));
    }

    @Test
    public void newerTabOpensThePageForNewReaders() throws Exception {
        ProgramSteps.returningUser();
        Changdu home = Robolectric.buildActivity(Changdu.class).setup().get();
        tapTab(home, R.id.changdu_tab_newer);
        NewerWelfareActivity page = follow(NewerWelfareActivity.class);
        // Borrows BookStoreActivityTest's helpers to wait until the list shows the first title and
        // then to read every row's title in order.
        ListView list = BookStoreActivityTest.waitFor(page, "Salt and Starlight");
        assertEquals(List.of("Salt and Starlight", "The Lighthouse Keeper"), BookStoreActivityTest.titles(list));
        assertEquals("New reader welfare", ((TextView) page.findViewById(R.id.style_title)).getText().toString());
    }

    /** Opens the drawer from the shelf's avatar and taps its control of that id. */
    private static void tapInDrawer(Changdu home, int id) throws Exception {
        // the avatar's click guard lets a tap through a second after the device's start
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ProgramSteps.tap(home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.shelf_complete_button));
        View control = home.findViewById(id);
        View screen = home.getWindow().getDecorView();
        // The bitmap is sized to the decor view and drawn into on each poll; its pixels are never
        // read.
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        ProgramSteps.waitFor(() -> { // the drawer slides in as the screen draws its frames
            screen.draw(new Canvas(frame));
            // getGlobalVisibleRect is true once any part of the control lies inside the visible
            // window, so the tap can land on it.
            return control.getGlobalVisibleRect(new Rect());
        });
        ProgramSteps.tap(control);
    }

    @Test
    public void theDrawersSignInOpensThePointsCentreThoughTheServerSendsABlacklist() throws Exception {
        // There is no assertion here: reaching NewSignActivity through follow is the check.
        tapInDrawer(ProgramSteps.home(), R.id.rl_sign_area);
        follow(NewSignActivity.class);
    }

    @Test
    public void settingsTermsShowTheServersTermsPage() throws Exception {
        Changdu home = ProgramSteps.home();
        tapInDrawer(home, R.id.setting);
        SettingAll settings = follow(SettingAll.class);
        // The settings rows are the content view's first child, a ListView whose adapter is an
        // ArrayAdapter of label strings.
        ListView rows = (ListView) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        // The terms row is found by its label, so its position is not fixed in the test;
        // getPosition gives -1 for a label that is not there.
        int terms = ((ArrayAdapter<String>) rows.getAdapter()).getPosition(settings.getString(R.string.app_setting_terms));
        // The position is passed as both position and id, with no clicked view.
        rows.performItemClick(null, terms, terms);
        assertTrue(shownPage(follow(ShowInfoBrowserActivity.class)).contains("<h1>Terms of service</h1>"));
    }
}
