/*
 * Exercises the search screen against the stub server, with skins set up for the whole application
 * before each test. The main test goes through hot words, live suggestions, a results list that
 * opens the book, and a history that outlives the screen until it is cleared. Other tests cover
 * tapping a hot word, searching with an empty field and hot words that fail to load. History is
 * kept outside the activity, so a new SearchActivity sees the keywords from earlier screens, and
 * the clear step empties that store.
 */
package com.tormelin.zone.search;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.home.Changdu;
import com.tormelin.skin.SkinManager;
import com.tormelin.zone.style.StyleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static com.tormelin.zone.BookStoreActivityTest.row;
import static com.tormelin.zone.BookStoreActivityTest.titles;
import static com.tormelin.zone.BookStoreActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search screen: hot words, suggestions while typing, results, history; and an empty keyword. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        SkinManager.init(RuntimeEnvironment.getApplication()); // as the home screen does before any page opens
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Collects the text of direct TextView children only; other views are skipped and nested
     * groups are not searched.
     */
    private static List<String> texts(ViewGroup group) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView) {
                out.add(((TextView) group.getChildAt(i)).getText().toString());
            }
        }
        return out;
    }

    /** Runs the main looper, time passing, until group shows text, for at most 10 s. */
    private static void waitForText(ViewGroup group, String text) throws InterruptedException {
        // Each round re-measures and re-lays out the group, so children added by looper tasks are
        // sized and in place before the next check.
        for (int i = 0; i < 100 && !texts(group).contains(text); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            group.measure(1080, 1920);
            group.layout(0, 0, 1080, 1920);
            Thread.sleep(50);
        }
        assertTrue(text + " not in " + texts(group), texts(group).contains(text));
    }

    @Test
    public void typingSuggestsThenSearchShowsResultsThatOpenTheBookAndKeepsTheKeywordTillCleared() throws Exception {
        Changdu home = Robolectric.buildActivity(Changdu.class).setup().get();
        home.selectTab(R.id.changdu_tab_book_store);
        home.findViewById(R.id.input).performClick(); // the store's search bar
        // The application's next started intent is the one the search bar sent; building a
        // SearchActivity from it opens the screen the way the store does.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        waitForText(search.findViewById(R.id.hot), "salt");
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the screen clears the field 300 ms after its start
        EditText input = search.findViewById(R.id.input);
        // Typing fills the searchHistory panel with suggestions; seeing the book title there shows
        // "clock" matched it.
        input.setText("clock");
        waitForText(search.findViewById(R.id.searchHistory), "Orchard of Clocks");
        // The search editor action runs the query; waitFor returns the results list once the title
        // appears.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = waitFor(search, "Orchard of Clocks");
        assertEquals(List.of("Orchard of Clocks"), titles(results));
        row(results, "Orchard of Clocks").performClick();
        // Tapping the result starts StyleActivity, and its code_visit_url names book 1002.
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(StyleActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("code_visit_url").contains("bookid=1002"));

        // A brand-new search screen still lists "clock" in its history, so the keyword was stored
        // past the first screen.
        Activity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        waitForText(again.findViewById(R.id.history), "clock");
        // The delete icon asks for confirmation; only after the confirm tap are both the stored
        // history and the history view's children empty.
        again.findViewById(R.id.iv_delete).performClick();
        again.findViewById(R.id.deleteConfirm).performClick();
        assertEquals(0, SearchItems.getHistory("").length);
        assertEquals(0, ((ViewGroup) again.findViewById(R.id.history)).getChildCount());
    }

    @Test
    public void tappingAHotWordRunsItsSearchbookActionOnThatWord() throws Exception {
        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup hot = search.findViewById(R.id.hot);
        waitForText(hot, "clock");
        // The index from texts() equals the child index only when every earlier child of the hot
        // panel is a TextView.
        hot.getChildAt(texts(hot).indexOf("clock")).performClick();
        // The hot word's searchbook action starts another SearchActivity, with the word in the
        // keyword extra.
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("clock", next.getStringExtra("keyword"));
    }

    @Test
    public void anEmptyKeywordSearchesNothing() throws Exception {
        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        waitForText(search.findViewById(R.id.hot), "salt");
        // Waits past the 300 ms clear, like the main test, so the field is empty when search is
        // pressed.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        ((EditText) search.findViewById(R.id.input)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A second of idle time lets any search run; the history is still empty and the hot panel
        // stays shown.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, SearchItems.getHistory("").length);
        assertTrue(search.findViewById(R.id.hotPanel).isShown());
    }

    @Test
    public void hotWordsThatFailToLoadStopLoading() throws Exception {
        // With the server stopped before the screen starts, the hot word request fails, and the
        // loading view has to end up GONE within 50 rounds.
        StubServer.stop();
        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View loading = search.findViewById(R.id.loading);
        for (int i = 0; i < 50 && loading.getVisibility() != View.GONE; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals(View.GONE, loading.getVisibility());
    }
}
