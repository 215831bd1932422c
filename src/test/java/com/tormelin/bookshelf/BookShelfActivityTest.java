/*
 * Drives the bookshelf screen under Robolectric, mostly through its views and at times through its
 * presenter. Book files are written into the storage folder, the shelf is started alone or inside
 * the home activity, and waitFor polls until the grid shows the expected titles. Each test starts
 * from one shared state: the skin is set up, the download service is bound, the database
 * singletons are closed, and the sort and folder settings are reset to 0. The tests cover opening
 * a book in the text reader, renaming, grouping and deleting, the sort popup, the sign panel's day
 * count, store chapters left off the shelf, and a recommendation title.
 */
package com.tormelin.bookshelf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.ProgramSteps;
import com.tormelin.R;
import com.tormelin.bookshelf.BookshelfManager.BookShelfItem;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.database.DatabaseManager;
import com.tormelin.download.DownloadManagerService;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.home.Changdu;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.sign.NewSignActivity;
import com.tormelin.skin.SkinManager;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.novelzone.OnlineChapterJobTest;
import com.tormelin.zone.novelzone.ROChapterActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import app.storage.StorageUtils;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shelf tab as Changdu hosts it: books found in the storage folder, opened, edited and sorted. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfActivityTest {

    /**
     * The storage folder the shelf scans; book() writes its files here.
     */
    private File root;
    private BookShelfActivity shelf;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Changdu inits the skin before it starts the shelf tab; the bound download service answers as on a device.
        SkinManager.init(app);
        Intent service = new Intent(app, DownloadManagerService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service, service.getComponent(),
                Robolectric.buildService(DownloadManagerService.class, service).create().get().onBind(service));
        // ensureStorageDir returns the folder as a path string.
        root = new File(StorageUtils.ensureStorageDir());
    }

    /** Databases are app-wide singletons: none may stay bound to another test's application. */
    @Before
    @After
    public void closeDatabases() {
        DatabaseManager.closeAll();
        // The settings object outlives the test's application: put the sort choice back.
        com.tormelin.setting.AppSettings.getInstance().setSortMode(0);
        com.tormelin.setting.AppSettings.getInstance().setFolderSiteMode(0);
    }

    /**
     * Shared with BookShelfAdViewHolderTest. It tries up to 400 times, sleeping 50 ms between
     * tries, so about 20 s, and idles the main looper on each try so posted work runs. A last call
     * of the condition then fails the test with "condition not reached" if it still does not hold.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue("condition not reached", condition.call());
    }

    /**
     * Two short lines are enough for a text book. The set modified time is what time sorting
     * orders by: with b at 2000, A at 1000 and c at 3000, mode 1 gives c, b, A.
     */
    private File book(String name, long modified) throws Exception {
        File file = new File(root, name);
        try (FileWriter w = new FileWriter(file)) {
            w.write("Chapter 1\nSome text.\n");
        }
        file.setLastModified(modified);
        return file;
    }

    /**
     * Reads each attached cell's last child as its title, so only cells laid out in the list
     * count, in their on-screen order.
     */
    private List<String> shown() {
        RecyclerView list = shelf.findViewById(R.id.shelf_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup cell = (ViewGroup) list.getChildAt(i);
            names.add(((TextView) cell.getChildAt(cell.getChildCount() - 1)).getText().toString());
        }
        return names;
    }

    /**
     * Builds the shelf activity alone, without the home activity, and waits until exactly count
     * cells show.
     */
    private void startShelf(final int count) throws Exception {
        shelf = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
        waitFor(() -> shown().size() == count);
    }

    /**
     * Looks the item up by absolute path in the root class listing and returns null when none
     * matches, so a non-null result confirms the shelf's record exists.
     */
    private BookShelfItem item(String path) {
        for (BookShelfItem item : BookshelfManager.listItems(com.tormelin.AppConstants.rootBookClass, true)) {
            if (item.path.equals(path)) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void listsBookFromStorageAndOpensItInTextReader() throws Exception {
        File file = book("Probe Book.txt", 1000L);
        // The .xyz file sits beside the book, but only "Probe Book" is expected, so that extension
        // is not taken in.
        book("notes.xyz", 1000L);
        StubServer.start();
        try {
            Changdu home = Robolectric.buildActivity(Changdu.class).setup().get();
            // The shelf runs as a child of the home activity and is fetched from its local
            // activity manager by class name.
            shelf = (BookShelfActivity) home.getLocalActivityManager().getActivity(BookShelfActivity.class.getName());
            waitFor(() -> shown().size() == 1);
        } finally {
            StubServer.stop();
        }
        assertEquals(Arrays.asList("Probe Book"), shown());

        ((RecyclerView) shelf.findViewById(R.id.shelf_list)).getChildAt(0).performClick();
        // The click starts the reader through the application, so the application's shadow is the
        // one checked for the started intent.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TextViewerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), next.getStringExtra("absolutePath"));
    }

    @Test
    public void renamesMovesToNewFolderOpensItAndDeletes() throws Exception {
        final File a = book("a.txt", 1000L);
        final File b = book("b.txt", 2000L);
        // on the shelf before it starts, as an earlier start left them: no scan reloads the shelf (which leaves edit
        // mode) once it is edited
        BookshelfManager.scan();
        startShelf(2);
        BookShelfContract.BookShelfPresenter presenter = shelf.getPresenter();

        // a long press selects the book; its details panel renames it from its title, then closes
        ((RecyclerView) shelf.findViewById(R.id.shelf_list)).getChildAt(0).performLongClick();
        waitFor(() -> shelf.findViewById(R.id.shelf_complete_btn).isShown());
        clickText(shelf.getWindow().getDecorView(), shelf.getString(R.string.shelf_edit_open));
        ProgramSteps.tap(shelf.findViewById(R.id.book_edit_name));
        EditText name = shelf.findViewById(R.id.edit_view);
        waitFor(name::isShown);
        name.setText("renamed");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        final File renamed = new File(root, "renamed.txt");
        // The rename counts as done only when the new file exists, the old one is gone and the
        // shelf lists the new path; any one of these alone could show before the others.
        waitFor(() -> renamed.exists() && !a.exists() && item(renamed.getAbsolutePath()) != null);
        ProgramSteps.tap(shelf.findViewById(R.id.edit_book_top));

        // b is selected first, so the folder created next takes b in; the shelf is then expected
        // to show the folder before the remaining book.
        presenter.setSelectMode(true, item(b.getAbsolutePath()));
        presenter.createFolder("Stories", null);
        waitFor(() -> shown().equals(Arrays.asList("Stories", "renamed")));
        // Tapping the folder cell opens it and shows only b; the up-level button then returns to
        // the root listing.
        ProgramSteps.tap(((RecyclerView) shelf.findViewById(R.id.shelf_list)).getChildAt(0));
        waitFor(() -> shown().equals(Arrays.asList("b")));
        ProgramSteps.tap(shelf.findViewById(R.id.btn_uplevel));
        waitFor(() -> shown().equals(Arrays.asList("Stories", "renamed")));

        presenter.setSelectMode(true, item(renamed.getAbsolutePath()));
        // Deleting with false removes the file from disk as well, as the wait on renamed.exists()
        // shows, while b, grouped in the folder, keeps its file.
        presenter.confirmDelete(false);
        waitFor(() -> !renamed.exists() && shown().equals(Arrays.asList("Stories")));
        assertTrue(b.exists());
    }

    @Test
    public void sortPopupSavesTheChoiceAndReordersTheShelf() throws Exception {
        book("b.txt", 2000L);
        book("A.txt", 1000L);
        book("c.txt", 3000L);
        startShelf(3);
        // In mode 0 the order is by name: A, b, c, whatever their modified times.
        assertEquals(Arrays.asList("A", "b", "c"), shown());

        ProgramSteps.tap(shelf.findViewById(R.id.shelf_wifi_img));
        clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                ResourceUtil.getString(R.string.menu_lib_shelf_sort));
        PopupWindow sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Choosing the time entry saves sort mode 1, and the shelf then orders newest modified
        // first: c at 3000, b at 2000, A at 1000.
        ProgramSteps.tap(sort.getContentView().findViewById(R.id.panel_sort_lib_time));

        assertEquals(1, com.tormelin.setting.AppSettings.getInstance().getSortMode());
        waitFor(() -> shown().equals(Arrays.asList("c", "b", "A")));
    }

    @Test
    public void signPanelShowsTheSignDayCountOfTheRecommendAnswer() throws Exception {
        startShelf(0);
        // The answer is built from no bytes, and its sign fields are then set by hand.
        ProtocolData.Response_3525 answer = ProtocolData.getInstance().new Response_3525(new byte[0]);
        answer.signInfo = ProtocolData.getInstance().new SignItem();
        answer.signInfo.num = 27;
        shelf.onRecommendLoaded(answer);

        View panel = shelf.findViewById(R.id.sign_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(ResourceUtil.getString(R.string.title_sign_x), ((TextView) panel.findViewById(R.id.action_title)).getText().toString());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.action_sign).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.action_task).getVisibility());
        // The day count is split into digit images by drawable level: 27 gives a tens level of 2
        // and a units level of 7.
        assertEquals(2, ((ImageView) panel.findViewById(R.id.num10)).getDrawable().getLevel());
        assertEquals(7, ((ImageView) panel.findViewById(R.id.num)).getDrawable().getLevel());

        answer.signInfo.isSigned = true;
        answer.signInfo.num = 3;
        // Once signed, the title turns to the reward task and the sign button hides; with 3 there
        // is no tens digit, so the tens image is hidden.
        shelf.onRecommendLoaded(answer);
        assertEquals(ResourceUtil.getString(R.string.title_reward_task), ((TextView) panel.findViewById(R.id.action_title)).getText().toString());
        assertEquals(View.GONE, panel.findViewById(R.id.action_sign).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.num10).getVisibility());
    }

    @Test
    public void readStoreChaptersStayOffTheShelfBesideABookFile() throws Exception {
        StubServer.start();
        try {
            Changdu home = ProgramSteps.home();
            shelf = (BookShelfActivity) home.getLocalActivityManager().getActivity(BookShelfActivity.class.getName());
            // The home activity is paused now so that resuming it later makes the shelf scan the
            // storage folder again.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
            // a chapter row of the store's book page runs this action (BookStoreActivityTest)
            NdActionDispatcher.getInstance(home).dispatch(null, "ndaction:readuserdo(" + home.getString(R.string.api_url_head)
                    + "?ActionID=1009&act=1009&bookid=1001&siteid=1001&name=The+Lighthouse+Keeper,1)", null, null, true);
            Activity chapters = ProgramSteps.follow(ROChapterActivity.class);
            ListView list = (ListView) ((ViewGroup) chapters.findViewById(android.R.id.content)).getChildAt(0);
            ProgramSteps.waitFor(() -> list.getCount() == 3);
            // Reads the first two of the three chapters. Each click yields a reader intent whose
            // file already exists, and that reader is run through its full lifecycle before the
            // next one.
            for (int i = 0; i < 2; i++) {
                list.performItemClick(null, i, i);
                Intent read = OnlineChapterJobTest.next(chapters);
                assertTrue(new File(read.getStringExtra("absolutePath")).exists());
                Robolectric.buildActivity(TextViewerActivity.class, read).setup().pause().stop().destroy();
            }
            book("Harbour Log.txt", 1000L);
            // back from the reader, the shelf's scan of the storage folder finds the book file, and the chapters beside it
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
            ProgramSteps.waitFor(() -> shown().contains("Harbour Log"));
        } finally {
            StubServer.stop();
        }
        // After the wait, the book file is the only cell; the chapter files the reads left behind
        // are not listed.
        assertEquals(Arrays.asList("Harbour Log"), shown());
    }

    /** A recommendation group not shown before shows, though a group shown earlier has an id holding its digits. */
    @Test
    public void recommendationShowsThoughAnEarlierGroupIdHoldsItsDigits() throws Exception {
        startShelf(0);
        // The stored push id "/12" contains the new group's id "2" but is not equal to it; the
        // group must still count as unseen.
        RuntimeEnvironment.getApplication().getSharedPreferences("ad_push_id", Context.MODE_PRIVATE).edit()
                .putString("push_id", "/12").commit();
        ProtocolData.Response_3009 answer = ProtocolData.getInstance().new Response_3009(new byte[0]);
        ProtocolData.Response_3009_Item group = ProtocolData.getInstance().new Response_3009_Item();
        group.id = "2";
        group.title = "Recommended";
        group.books = new ArrayList<>();
        answer.items = new ArrayList<>(Arrays.asList(group));
        ((BookShelfPresenter) shelf.getPresenter()).removeRecommendedBooks(answer);
        assertEquals("Recommended", ((TextView) shelf.findViewById(R.id.ad_title_text)).getText().toString());
    }

    /**
     * Returns the drawable level of a digit image, which is the digit it shows.
     */
    private int level(int digit) {
        return ((ImageView) shelf.findViewById(digit)).getDrawable().getLevel();
    }

    /** A returning user's shelf from the launcher: the sign panel's recommended book and day count, then a sign-in. */
    @Test
    public void signPanelShowsTheServersRecommendationAndASignInMadeFromIt() throws Exception {
        // Stopping and then starting gives this test a freshly started stub server.
        StubServer.stop();
        StubServer.start();
        ProgramSteps.returningUser();
        Changdu home = ProgramSteps.home();
        // Launched for a returning user, the home activity's current tab is the shelf.
        shelf = (BookShelfActivity) home.getLocalActivityManager().getCurrentActivity();
        ProgramSteps.waitFor(() -> shelf.findViewById(R.id.sign_panel).isShown());
        assertEquals("Salt and Starlight", ((TextView) shelf.findViewById(R.id.bookName)).getText().toString());
        // The units digit is 0 before the sign-in and 1 after it.
        assertEquals(0, level(R.id.num));
        // the shelf's book panel covers it: closed first, as ProgramSteps.tapTab does
        View close = shelf.findViewById(R.id.close_ad);
        if (close.isShown()) {
            close.performClick();
        }
        ProgramSteps.tap(shelf.findViewById(R.id.action_sign));
        NewSignActivity sign = ProgramSteps.follow(NewSignActivity.class);
        ProgramSteps.waitFor(() -> shadowOf(sign).getResultCode() == Activity.RESULT_OK);
        sign.finish();
        // The sign activity's OK result is handed to the shelf by hand, since Robolectric does not
        // route a finished activity's result back by itself.
        shadowOf(shelf).receiveResult(sign.getIntent(), Activity.RESULT_OK, null);
        ProgramSteps.waitFor(() -> !shelf.findViewById(R.id.action_sign).isShown());
        assertEquals(ResourceUtil.getString(R.string.title_reward_task), ((TextView) shelf.findViewById(R.id.action_title)).getText().toString());
        assertEquals(1, level(R.id.num));
        StubServer.stop();
    }

    /** Taps the shown text view of that text, once one shows. */
    private static void clickText(View root, String text) throws InterruptedException {
        // A one-slot array lets the lambda keep the view it found for the tap that follows.
        View[] found = new View[1];
        ProgramSteps.waitFor(() -> (found[0] = shownText(root, text)) != null);
        ProgramSteps.tap(found[0]);
    }

    private static View shownText(View v, String text) {
        // contentEquals compares the characters of any CharSequence, including styled text, so a
        // span-formatted label still matches.
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        // Searches depth first in child order and returns the first shown match, so when two views
        // show the same text the earlier one is tapped.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shownText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
