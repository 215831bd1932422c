/*
 * Robolectric tests of the store tab hosted by Changdu, each run against a stub server started
 * before it and stopped after it. Static helpers drive the screen. waitFor idles the looper and
 * lays out the window until a visible list shows a title, find and barButton walk the view tree,
 * and titles and row read the list's attached rows through their title views. The tests cover the
 * server tabs, paging with load more and its failure, and a book's detail page. They also cover
 * the bottom bar's tip, vote and gift items and a chapter link.
 */
package com.tormelin.zone;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.ProgramSteps;
import com.tormelin.R;
import com.tormelin.bookread.text.DeatilRewardActivity;
import com.tormelin.bookread.text.PresentPopupWindow;
import com.tormelin.bookread.text.TicketActivity;
import com.tormelin.home.Changdu;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.loder.BatchDownloadMenuTest;
import com.tormelin.zone.novelzone.ROChapterActivity;
import com.tormelin.zone.style.view.FormView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store tab as Changdu hosts it: its server pages, paging, a book's detail page and an action link on it. */
@RunWith(RobolectricTestRunner.class)
public class BookStoreActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** Runs the main looper (and lays the screen out) until the list shows title, for at most 10 s. */
    public static ListView waitFor(Activity activity, String title) throws InterruptedException {
        // 100 rounds of 100 ms of looper time plus a 50 ms sleep give the 10 s bound. Each round
        // measures and lays out the decor view at exactly 1080 by 1920, because a ListView
        // attaches its row views only during layout.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            // The first shown ListView in depth-first order is taken, so a list hidden on another
            // tab is skipped.
            ListView list = find(root, ListView.class);
            if (list != null && titles(list).contains(title)) {
                return list;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no row titled " + title);
    }

    public static <T> T find(View v, Class<T> type) {
        // Depth-first, parent before children. isShown requires the view and all its ancestors to
        // be visible and attached. A matching but hidden view still has its children searched, and
        // the result is null when nothing matches.
        if (type.isInstance(v) && v.isShown()) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    public static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        // Only attached rows that have a title view count, in on-screen order; rows scrolled off
        // are not children and are left out.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.title);
            if (t != null) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    public static View row(ListView list, String title) {
        // Unlike titles, this fails the test instead of returning null when no attached row has
        // exactly that title.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.title);
            if (t != null && title.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** From the launcher to the page of book in the store tab. */
    public static Changdu openBookPage(String book) throws Exception {
        Changdu home = ProgramSteps.home();
        home.selectTab(R.id.changdu_tab_book_store);
        // The row is clicked only after waitFor has laid it out; the detail page then opens inside
        // the same Changdu.
        row(waitFor(home, book), book).performClick();
        return home;
    }

    /** The button of the book page's bottom bar for the item type, once the page shows it. */
    public static View barButton(Activity home, int type) throws InterruptedException {
        // Looks before idling, so a bar already on screen returns without advancing the clock.
        // Otherwise it retries up to 100 times with 100 ms of looper time and a 50 ms sleep.
        for (int i = 0; i < 100; i++) {
            View button = barButton(home.getWindow().getDecorView(), type);
            if (button != null) {
                return button;
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        throw new AssertionError("no bar item of type " + type);
    }

    private static View barButton(View v, int type) {
        // Bar items are recognised by a PortalItem_Style19_Child tag whose type field matches. The
        // tests use 1 for the tip screen, 3 for the vote screen and 4 for the gift popup.
        if (v.getTag() instanceof ProtocolData.PortalItem_Style19_Child && v.isShown()
                && ((ProtocolData.PortalItem_Style19_Child) v.getTag()).type == type) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = barButton(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Changdu openStore() {
        // Unlike openBookPage, this builds Changdu directly with Robolectric instead of going
        // through ProgramSteps.home.
        Changdu home = Robolectric.buildActivity(Changdu.class).setup().get();
        home.selectTab(R.id.changdu_tab_book_store);
        return home;
    }

    private static Changdu openDetail(String book) throws Exception {
        Changdu home = openStore();
        row(waitFor(home, book), book).performClick();
        return home;
    }

    @Test
    public void storeTabShowsServerTabsAndTheirBooks() throws Exception {
        Changdu home = openStore();
        List<String> shown = titles(waitFor(home, "The Paper Engineer"));
        // "New this week" lists 1004, 1003, 1002 in the server's order
        assertEquals(List.of("The Paper Engineer", "Salt and Starlight", "Orchard of Clocks"), shown.subList(0, 3));
        RecyclerView tabs = home.findViewById(R.id.top_table_group);
        // The top tab strip's adapter holds the server's two tabs.
        assertEquals(2, tabs.getAdapter().getItemCount());
    }

    @Test
    public void loadMoreAppendsTheFormsNextPage() throws Exception {
        Changdu home = openStore();
        ListView list = waitFor(home, "The Lighthouse Keeper");
        // "All books" sends three of its four books a page; the fourth comes with page 2
        assertEquals(1, titles(list).stream().filter("The Paper Engineer"::equals).count());
        // scrolled to the list's end, in the window laid out at its own size
        list.setSelection(list.getCount() - 1);
        // requestLayout followed by 100 ms of idling lets the window lay out again after the
        // selection, so the load-more button is attached and can be found.
        home.getWindow().getDecorView().requestLayout();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ProgramSteps.tap(list.findViewById(R.id.btn_load_more));
        // Each round calls waitFor, which lays the window out again so that appended rows become
        // children. The loop stops once a second Paper Engineer row is attached, the one page 2
        // brings.
        for (int i = 0; i < 100 && titles(list).stream().filter("The Paper Engineer"::equals).count() < 2; i++) {
            waitFor(home, "The Lighthouse Keeper");
            Thread.sleep(50);
        }
        assertEquals(2, titles(list).stream().filter("The Paper Engineer"::equals).count());
    }

    @Test
    public void loadMoreComesBackWhenThePageFails() throws Exception {
        Changdu home = openStore();
        ListView list = waitFor(home, "The Lighthouse Keeper");
        list.setSelection(list.getCount() - 1);
        home.getWindow().getDecorView().requestLayout();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The button is fetched before the tap because the test then polls until it is shown again
        // after the request fails.
        View button = list.findViewById(R.id.btn_load_more);
        // the connection is gone when the next page is asked for
        StubServer.stop();
        ProgramSteps.tap(button);
        for (int i = 0; i < 100 && !button.isShown(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(button.isShown());
    }

    @Test
    public void tappingABookOpensItsDetailPage() throws Exception {
        Changdu home = openDetail("Salt and Starlight");
        ListView list = waitFor(home, "Chapter 1 One Stove");
        List<String> shown = titles(list);
        // The detail list starts with the book's own title row. Waiting on a chapter title first
        // makes sure the chapter rows have loaded.
        assertEquals("Salt and Starlight", shown.get(0));
        // the comments form is drawn by its form view, held in the row's StyleView
        assertTrue(find(list, FormView.class).getStyleView() != null);
        assertTrue(shown.contains("Chapter 3 Starlight Supper"));
        assertEquals("Salt and Starlight", ((TextView) home.findViewById(R.id.style_title)).getText().toString());
    }

    /** The amount buttons of a screen that the bar opens (the tip, vote screens), under its content. */
    private static ViewGroup amounts(Activity screen) {
        // The first child of the content frame holds the amount buttons, so a child index picks an
        // amount. On the tip screen, child 0 is the balance text that the zero-balance test reads.
        return (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Taps the bar item of the type, then the amount button at index on the screen it opens; that screen. */
    private static <T extends Activity> T tapAmount(Changdu home, int type, Class<T> screen, int index) throws Exception {
        barButton(home, type).performClick();
        T opened = ProgramSteps.follow(screen);
        // Waits until the screen has more than index children, so getChildAt below never returns
        // null.
        ProgramSteps.waitFor(() -> amounts(opened).getChildCount() > index);
        amounts(opened).getChildAt(index).performClick();
        return opened;
    }

    @Test
    public void barRewardOpensTheTipScreenWhichAZeroBalanceRefuses() throws Exception {
        Changdu home = openBookPage("The Lighthouse Keeper");
        BatchDownloadMenuTest.login();
        DeatilRewardActivity tip = tapAmount(home, 1, DeatilRewardActivity.class, 1);
        ProgramSteps.waitFor(() -> "balance too low".equals(ShadowToast.getTextOfLatestToast()));
        // Child 0 shows reward_balance formatted with 0, and the refused tip leaves the screen
        // open.
        assertEquals(tip.getString(R.string.reward_balance, 0), ((TextView) amounts(tip).getChildAt(0)).getText().toString());
        assertFalse(tip.isFinishing());
    }

    @Test
    public void barVoteSpendsTheTicketsThatTipsBring() throws Exception {
        Changdu home = openBookPage("The Lighthouse Keeper");
        BatchDownloadMenuTest.login();
        TicketActivity vote = tapAmount(home, 3, TicketActivity.class, 0);
        ProgramSteps.waitFor(() -> "not enough vote tickets".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(vote.isFinishing());

        StubServer.credit(100);
        DeatilRewardActivity tip = tapAmount(home, 1, DeatilRewardActivity.class, 3); // 100 coins, which bring a ticket
        ProgramSteps.waitFor(tip::isFinishing);
        // The same vote button at index 0 that was refused before now succeeds, shows the vote
        // toast and closes its screen.
        TicketActivity again = tapAmount(home, 3, TicketActivity.class, 0);
        ProgramSteps.waitFor(() -> ShadowToast.showedToast("Voted 1 for The Lighthouse Keeper"));
        assertTrue(again.isFinishing());
    }

    @Test
    public void barGiftOpensTheGiftPicker() throws Exception {
        Changdu home = openBookPage("The Lighthouse Keeper");
        BatchDownloadMenuTest.login();
        barButton(home, 4).performClick();
        // The gift item opens a PresentPopupWindow rather than an activity, so it is read from the
        // application shadow's latest popup window.
        PopupWindow gifts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(gifts instanceof PresentPopupWindow && gifts.isShowing());
        ViewGroup presents = (ViewGroup) gifts.getContentView();
        // The present entries arrive after the popup shows, so the test waits for a first child
        // before reading its text.
        ProgramSteps.waitFor(() -> presents.getChildCount() > 0);
        assertEquals("Present 20", ((TextView) presents.getChildAt(0)).getText().toString());
    }

    @Test
    public void tappingAChapterRunsItsReaduserdoAction() throws Exception {
        Changdu home = openDetail("Orchard of Clocks");
        row(waitFor(home, "Chapter 2 The Early Apple"), "Chapter 2 The Early Apple").performClick();
        ShadowLooper.idleMainLooper();
        // The started intent is read from the application shadow; it carries book id 1002 and a
        // chapters URL containing act=1009.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ROChapterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1002", next.getStringExtra("bookid"));
        assertTrue(next.getStringExtra("chaptersurl").contains("act=1009"));
    }
}
