/*
 * Checks, against the stub server, that the book store's ranking tab still lists its books while
 * both ad slots on its page stay empty. The test opens the home activity on the store tab, taps
 * the second top tab, then searches the window's view tree with a recursive type collector. It
 * uses that search to find the auto-scroll banner, the list that holds it and the head-ad form.
 * Setup and teardown start and stop the stub server around each test, so each run reads the same
 * fixtures.
 */
package com.tormelin.zone.adapter.creator;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.common.view.AutoScrollViewPager;
import com.tormelin.home.Changdu;
import com.tormelin.zone.BookStoreActivityTest;
import com.tormelin.zone.style.view.StyleHeadAdView;
import com.tormelin.zone.style.view.form.HeadAdFormView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A store tab whose page holds a head-ad form (style 18) and an ad banner form (style 1): no ad is delivered. */
@RunWith(RobolectricTestRunner.class)
public class AdBannerCreatorTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Depth-first, pre-order collector: adds v when it is an instance of type, then recurses into
     * each child only if v is a ViewGroup. For any other view the loop condition fails at once.
     * Matches pile up in out in tree order, so get(0) below means the first match from the top.
     */
    private static <T extends View> List<T> all(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        // The instanceof test sits in the loop condition so that the cast to ViewGroup is only
        // reached for groups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all(((ViewGroup) v).getChildAt(i), type, out);
        }
        return out;
    }

    @Test
    public void rankingTabShowsItsBooksWithoutAds() throws Exception {
        Changdu home = Robolectric.buildActivity(Changdu.class).setup().get();
        home.selectTab(R.id.changdu_tab_book_store);
        // Waiting for a first-tab title lets the top tab strip get bound first;
        // findViewHolderForAdapterPosition gives null for a position that is not yet bound.
        BookStoreActivityTest.waitFor(home, "The Paper Engineer");
        RecyclerView tabs = home.findViewById(R.id.top_table_group);
        // Adapter position 1 is the second top tab.
        tabs.findViewHolderForAdapterPosition(1).itemView.performClick();
        View root = home.getWindow().getDecorView();
        // Up to 50 rounds, each waiting on a second-tab title, until any banner pager shows up in
        // the window; if none does, get(0) below throws.
        for (int i = 0; i < 50 && all(root, AutoScrollViewPager.class, new ArrayList<>()).isEmpty(); i++) {
            BookStoreActivityTest.waitFor(home, "Orchard of Clocks");
        }
        AutoScrollViewPager banner = all(root, AutoScrollViewPager.class, new ArrayList<>()).get(0);
        // The banner's grandparent is taken as the page's ListView; the cast fails if the layout
        // nests it at another depth.
        ListView page = (ListView) banner.getParent().getParent();
        // the banner's two union-ad units deliver no view, so its pager holds no page
        assertEquals(0, banner.getViewPager().getChildCount());
        HeadAdFormView head = all(page, HeadAdFormView.class, new ArrayList<>()).get(0);
        // The head form's StyleHeadAdView having no children means the head ad slot drew nothing
        // either.
        assertEquals(0, all(head, StyleHeadAdView.class, new ArrayList<>()).get(0).getChildCount());
        assertTrue(BookStoreActivityTest.titles(page).contains("Orchard of Clocks"));
    }
}
