package com.tormelin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.RefreshType;
import com.tormelin.common.guide.GuideActivity;
import com.tormelin.home.Changdu;
import com.tormelin.home.ChangduTabAdapter;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.splash.SplashActivity;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserSession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The steps of the start path that the tests share: launch, wait for the server, follow the next screen. */
public final class ProgramSteps {
    private ProgramSteps() {
    }

    /** The launcher's intent. */
    public static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), GuideActivity.class);
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the main looper (clock included) until the condition holds, letting server answers arrive; 10 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A first start from the launcher: agree to the privacy dialog, choose a gender, let the splash end; the home screen. */
    public static Changdu home() throws InterruptedException {
        GuideActivity guide = start(GuideActivity.class, launcher());
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        guide.findViewById(R.id.man).performClick();
        SplashActivity splash = follow(SplashActivity.class);
        waitFor(splash::isFinishing);
        return follow(Changdu.class);
    }

    /** A returning user: the server's user answer (1001) stored as the session, as an earlier start left it. */
    public static void returningUser() {
        SessionManager.saveUserSession(new UserSession().update(null, new DataRequestManager().loadFromCache(RefreshType.ACT,
                1001, new NetWriter().url(1001), ProtocolData.GetUserInfoResponse.class)));
    }

    /** Starts the activity that the program started last, checking its class. */
    public static <T extends Activity> T follow(Class<T> cls) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return start(cls, next);
    }

    /**
     * Taps the home screen's tab of that id in its tab bar, once the bar (laid out as on a phone) shows it; the shelf's
     * book panel, which covers the bar, is closed first as a person would.
     */
    public static void tapTab(Changdu home, int tabId) throws InterruptedException {
        RecyclerView tabs = home.findViewById(R.id.tabs);
        View[] tab = new View[1];
        waitFor(() -> {
            // the shown page's window is its own namespace: the home's findViewById does not look inside it
            View close = home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.close_ad);
            if (!tabs.isShown() && close != null && close.isShown()) {
                // the window lays itself out again (at its own size) before the close control is tapped
                home.getWindow().getDecorView().requestLayout();
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                tap(close);
            }
            View root = home.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            for (int i = 0; i < tabs.getChildCount(); i++) {
                Object item = tabs.getChildAt(i).getTag(R.id.style_click_wrap_data);
                if (item != null && ((ChangduTabAdapter.TabItem) item).id == tabId) {
                    tab[0] = tabs.getChildAt(i);
                }
            }
            return tab[0] != null;
        });
        tab[0].performClick();
    }

    /**
     * Taps a control as a person would: once its window is laid out, the control must show, with a width and a height
     * inside the screen and its word (a text) or shape (a picture or background), before it is clicked (a list's row
     * through its list).
     */
    public static void tap(View control) {
        ShadowLooper.idleMainLooper();
        // a person scrolls a control below the screen's foot into view first
        control.requestRectangleOnScreen(new Rect(0, 0, control.getWidth(), control.getHeight()), true);
        ShadowLooper.idleMainLooper();
        // a resource id has its package in the top byte; a cell's own id (an adapter's item id) names no resource
        String name = control.getId() > 0xffffff ? control.getResources().getResourceEntryName(control.getId()) : control.toString();
        Rect shown = new Rect();
        assertTrue(name + " is not shown", control.isShown());
        assertTrue(name + " has no room on the screen", control.getGlobalVisibleRect(shown) && shown.width() > 0 && shown.height() > 0);
        boolean word = control instanceof TextView ? ((TextView) control).getText().length() > 0
                : control instanceof ImageView ? ((ImageView) control).getDrawable() != null || control.getBackground() != null
                : control instanceof ViewGroup || control.getBackground() != null;
        assertTrue(name + " shows no word or shape", word);
        // a row of a list that takes no tap itself is tapped through its list, which hands it to the list's listener
        AdapterView<?> list = !control.hasOnClickListeners() && control.getParent() instanceof AdapterView
                ? (AdapterView<?>) control.getParent() : null;
        assertTrue(name + " takes no tap", list != null
                ? list.performItemClick(control, list.getPositionForView(control), 0) : control.performClick());
    }

    /** What an address answers, as text (a web page the in-app browser was given). */
    public static String fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
