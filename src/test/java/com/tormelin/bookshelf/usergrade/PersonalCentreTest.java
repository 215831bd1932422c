/*
 * Checks the home screen's personal menu, the gift money details page and the personal tab against
 * the stub server, for a returning guest who has 120 coins and has already accepted the privacy
 * terms. The first test reads the coin, gift coin and level views, then opens the gift money
 * details and expects the empty page. The second switches to the personal tab, waits for the
 * server's entries, then opens the user's page from the user panel.
 */
package com.tormelin.bookshelf.usergrade;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.ProgramSteps;
import com.tormelin.R;
import com.tormelin.home.Changdu;
import com.tormelin.home.PrivacyDialog2;
import com.tormelin.mvp.personal.PersonActivity;
import com.tormelin.mvp.personal2.Personal2Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubserver.StubServer;

import static com.tormelin.ProgramSteps.follow;
import static com.tormelin.ProgramSteps.tapTab;
import static com.tormelin.ProgramSteps.waitFor;
import static org.junit.Assert.assertEquals;

/** The home screen's personal menu (balance, gift money, level), the gift money details it opens, and the personal tab. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {
    @Before
    public void setUp() throws Exception {
        // Restarting the stub server gives each test a fresh server before the user and the
        // balance are set.
        StubServer.stop();
        StubServer.start();
        ProgramSteps.returningUser();
        StubServer.credit(120);
        // a returning user agreed to the privacy terms on an earlier start
        PrivacyDialog2.setAgreed(true);
    }

    /**
     * Counts the views whose text contains the given text, a match that findViewsWithText makes
     * without regard to case.
     */
    private static int shown(View v, String text) {
        ArrayList<View> found = new ArrayList<>();
        v.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.size();
    }

    @Test
    public void menuShowsUserDataAndGiftMoneyDetailsLeaveOutExpiredGifts() throws Exception {
        Changdu home = Robolectric.buildActivity(Changdu.class).setup().get();
        TextView coins = home.findViewById(R.id.changdu_coin_textview);
        // The balance is filled in after a server answer, so the test waits for it rather than
        // reading it once.
        waitFor(() -> "120".equals(coins.getText().toString()));
        // The guest's only gift money has expired: it is neither counted nor listed (and passes no purchase gate).
        assertEquals("0", ((TextView) home.findViewById(R.id.gift_coin_textview)).getText().toString());
        ViewGroup level = home.findViewById(R.id.exp_level_view);
        assertEquals(View.VISIBLE, level.getVisibility());
        // A level is drawn as icon children, and exactly one of them is visible for this user.
        assertEquals(1, icons(level));

        home.findViewById(R.id.gift_coin).performClick();
        GiftMoneyDetailsActivity details = follow(GiftMoneyDetailsActivity.class);
        // An empty details list shows a toast as well as the empty view.
        waitFor(() -> details.getString(R.string.no_gift_money_details).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, details.findViewById(R.id.no_gift_money).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.has_gift_money).getVisibility());
    }

    /**
     * Counts the visible children only, since hidden level icons stay in the layout.
     */
    private static int icons(ViewGroup level) {
        int icons = 0;
        for (int i = 0; i < level.getChildCount(); i++) {
            icons += level.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return icons;
    }

    @Test
    public void personalTabListsServerEntriesAndOpensTheUsersPage() throws Exception {
        Changdu home = Robolectric.buildActivity(Changdu.class).setup().get();
        tapTab(home, R.id.changdu_tab_personal);
        Personal2Activity tab = (Personal2Activity) home.getLocalActivityManager().getCurrentActivity();
        ViewGroup entries = tab.findViewById(R.id.navigation_list);
        // The entries come from the server, and the stub server sends three of them.
        waitFor(() -> entries.getChildCount() == 3);
        assertEquals(1, shown(entries, "Points centre"));
        assertEquals("Guest", ((TextView) tab.findViewById(R.id.name)).getText().toString());

        tab.findViewById(R.id.user_panel).performClick();
        PersonActivity page = follow(PersonActivity.class);
        TextView name = page.findViewById(R.id.user_info).findViewById(R.id.name);
        // The page loads the name after it starts, so the test waits until "Guest" shows.
        waitFor(() -> "Guest".equals(name.getText().toString()));
        assertEquals(1, icons(page.findViewById(R.id.exp_level_view)));
    }
}
