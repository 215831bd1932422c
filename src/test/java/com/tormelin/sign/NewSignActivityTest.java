/*
 * Robolectric test of the points page that NewSignActivity builds, run against a stub server
 * restarted before the test. The page's views are reached by child index: 0 is the info text, 1
 * opens the lottery popup and 2 is the task list. The test checks the sign-in text and a task
 * reward that raises the points from 10 to 15. It also checks that reopening the page on the same
 * day keeps the one-day streak, and that 15 points are refused for a draw.
 */
package com.tormelin.sign;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.ProgramSteps;
import com.tormelin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The points centre as SignPanel opens it: the day's sign-in, a task reward and the lottery's points check. */
@RunWith(RobolectricTestRunner.class)
public class NewSignActivityTest {

    @Before
    public void setUp() throws Exception {
        // Stops any running instance before starting, so the test always begins against a
        // restarted server.
        StubServer.stop();
        StubServer.start();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times, idling the main looper 100 ms and sleeping 10 ms of real time
        // each round so that server threads can answer. It returns on timeout without failing, and
        // the caller's assertion reports the result.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    private static ViewGroup open() {
        // Tasks are shown and automatic signing is switched off by the extras. The returned view
        // is the content frame's first child, the page root.
        Intent intent = new Intent().putExtra(NewSignActivity.KEY_SHOW_TASK, true).putExtra(NewSignActivity.KEY_AUTO_SIGN, false);
        NewSignActivity sign = Robolectric.buildActivity(NewSignActivity.class, intent).setup().get();
        return (ViewGroup) ((ViewGroup) sign.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Returns the text once it starts with prefix, or whatever the text holds when the wait times
     * out, so a mismatch surfaces in assertEquals.
     */
    private static String await(TextView info, String prefix) throws InterruptedException {
        await(() -> info.getText().toString().startsWith(prefix));
        return info.getText().toString();
    }

    private static android.widget.PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void signInOnceADayAndClaimTheTaskReward() throws Exception {
        ViewGroup page = open();
        TextView info = (TextView) page.getChildAt(0);
        assertEquals("Points: 10  Signed today, 1 days in a row", await(info, "Points"));

        ListView tasks = (ListView) page.getChildAt(2);
        assertEquals("Task 1 !", tasks.getAdapter().getItem(0));
        // Clicking task 0 claims its reward: the points line goes from 10 to 15 and a +5 toast
        // appears.
        tasks.performItemClick(null, 0, 0);
        assertEquals("Points: 15  ", await(info, "Points: 15"));
        assertEquals("+5 points", ShadowToast.getTextOfLatestToast());

        // A second page opened on the same day must still show a streak of 1 day with the raised
        // total of 15.
        TextView again = (TextView) open().getChildAt(0);
        assertEquals("the same day signs in once", "Points: 15  Signed today, 1 days in a row", await(again, "Points"));

        page.getChildAt(1).performClick();
        // The popup is looked up through the application shadow's latest popup window, which is
        // null until child 1's click has shown one.
        await(() -> popup() != null);
        ProgramSteps.tap(popup().getContentView().findViewById(R.id.lottery_btn));
        // With no time given, idleMainLooper runs only the tasks already due, which is enough for
        // the refusal toast.
        ShadowLooper.idleMainLooper();
        assertEquals("15 points do not pay a draw", page.getContext().getString(R.string.sign_confirmation_tooltip1),
                ShadowToast.getTextOfLatestToast());
    }
}
