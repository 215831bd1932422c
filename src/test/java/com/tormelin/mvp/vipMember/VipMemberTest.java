/*
 * Opens the recharge tab host the way the program does when coins run short: showRechargeWithToast
 * from a plain activity, then follow the started MoneyActivityGroup. One test selects the
 * reading-plan tab and checks that it turns white while the other two stay blue. The other takes
 * the page that this tab hosts and presses its subscribe button once it is enabled. It then lays
 * out the VipDialog that appears and finds both the monthly and yearly items in it.
 */
package com.tormelin.mvp.vipMember;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tormelin.ProgramSteps;
import com.tormelin.R;
import com.tormelin.changxiang.VipDialog;
import com.tormelin.pay.RechargeNavigator;
import com.tormelin.pay.sign.SignSubscribeActivity;
import com.tormelin.slide.MoneyActivityGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static com.tormelin.ProgramSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The recharge screens' tabs and their reading-plan tab, as the program opens them when coins run short. */
@RunWith(RobolectricTestRunner.class)
public class VipMemberTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** The first text view under v that shows text, or null. */
    private static TextView find(View v, String text) {
        // The search is depth-first: a view is tested before its children, and children are tested
        // in index order, so the earliest match in that order is returned. The text must match
        // exactly.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        // The instanceof test in the loop condition makes leaf views skip the loop without a
        // separate branch.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** Opens the recharge screens as the program does when coins run short. */
    private static MoneyActivityGroup openRecharge() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RechargeNavigator.showRechargeWithToast(from, false);
        return ProgramSteps.follow(MoneyActivityGroup.class);
    }

    /** Opens the recharge screens, and there the given tab. */
    private static <T extends Activity> T openTab(int tab, Class<T> page) {
        MoneyActivityGroup group = openRecharge();
        group.findViewById(tab).performClick();
        // Pages run inside the group's LocalActivityManager under the page class's full name. cast
        // returns null if nothing is registered there, and throws ClassCastException if another
        // type is.
        return page.cast(group.getLocalActivityManager().getActivity(page.getName()));
    }

    @Test
    public void theSelectedTabIsWhiteOnBlueTheOthersBlueOnWhite() {
        MoneyActivityGroup group = openRecharge();
        group.findViewById(R.id.tab_sub).performClick();
        // Text colours are compared as ARGB ints; a six-digit string parses with full alpha, so it
        // equals an opaque colour.
        int blue = Color.parseColor("#3399ff");
        assertEquals(Color.WHITE, ((TextView) group.findViewById(R.id.tab_sub)).getCurrentTextColor());
        assertEquals(blue, ((TextView) group.findViewById(R.id.tab_coins)).getCurrentTextColor());
        assertEquals(blue, ((TextView) group.findViewById(R.id.tab_vip)).getCurrentTextColor());
    }

    @Test
    public void readingPlanTabOffersTheVipChargeItems() throws Exception {
        Activity sub = openTab(R.id.tab_sub, SignSubscribeActivity.class);
        Button subscribe = (Button) find(sub.getWindow().getDecorView(), sub.getString(R.string.sign_subscribe));
        // The subscribe button is looked up by its sign_subscribe string, and the click is held
        // back until the page enables it.
        waitFor(subscribe::isEnabled);
        subscribe.performClick();
        // The dialog appears asynchronously, so the wait checks both its type and that it is
        // showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof VipDialog && ShadowDialog.getLatestDialog().isShowing());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The decor view is measured and laid out by hand at 1080×1920. Adapter-backed lists
        // create their child rows only during layout, and find can only see rows that exist.
        dialog.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        dialog.layout(0, 0, 1080, 1920);
        assertTrue(find(dialog, "Monthly VIP") != null && find(dialog, "Yearly VIP") != null);
    }
}
