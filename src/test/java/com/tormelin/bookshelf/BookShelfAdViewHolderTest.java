/*
 * Starts the home activity for a signed-in returning user, with three book files in storage and
 * the stub server running. It checks that the shelf grid holds four cells: the three books plus an
 * ad cell in the third place. The ad cell is hidden because no ad arrives. The phone-height config
 * lets both rows lay out, so all four cells become children of the grid.
 */
package com.tormelin.bookshelf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.ProgramSteps;
import com.tormelin.R;
import com.tormelin.database.DatabaseManager;
import com.tormelin.download.DownloadManagerService;
import com.tormelin.home.Changdu;
import com.tormelin.skin.SkinManager;
import com.tormelin.zone.sessionmanage.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.storage.StorageUtils;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The shelf's content answer names an ad cell after its second book; no ad is delivered, so the cell stays hidden. */
@RunWith(RobolectricTestRunner.class)
// a phone's height: below the sign panel the shelf shows both rows of cells
@Config(qualifiers = "h640dp")
public class BookShelfAdViewHolderTest {

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SkinManager.init(app);
        Intent service = new Intent(app, DownloadManagerService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service, service.getComponent(),
                Robolectric.buildService(DownloadManagerService.class, service).create().get().onBind(service));
        // Closing the database singletons before the test means the shelf opens them for this
        // test's application.
        DatabaseManager.closeAll();
        StubServer.start();
        // a returning user: the shelf asks for its content once signed in
        ProgramSteps.returningUser();
    }

    @After
    public void tearDown() {
        StubServer.stop();
        // The session is cleared so that the next test does not start already signed in.
        SessionManager.setSession(null);
        DatabaseManager.closeAll();
    }

    @Test
    public void shelfShowsItsBooksAndHidesTheAdCellWithoutAnAd() throws Exception {
        for (String name : new String[] {"a.txt", "b.txt", "c.txt"}) {
            try (FileWriter w = new FileWriter(new File(StorageUtils.ensureStorageDir(), name))) {
                w.write("Chapter 1\nSome text.\n");
            }
        }
        Changdu home = Robolectric.buildActivity(Changdu.class).setup().get();
        BookShelfActivity shelf = (BookShelfActivity) home.getLocalActivityManager().getActivity(BookShelfActivity.class.getName());
        RecyclerView grid = shelf.findViewById(R.id.shelf_list);
        // Four children: three book cells and the ad cell that the content answer places after the
        // second book.
        BookShelfActivityTest.waitFor(() -> grid.getChildCount() == 4);
        View ad = grid.getChildAt(2);
        assertEquals(View.GONE, ad.getVisibility());
        // The hidden cell still has its remove control set visible inside it, so only the cell's
        // own visibility hides the ad.
        assertEquals(View.VISIBLE, ad.findViewById(R.id.remove_ad).getVisibility());
        List<String> books = new ArrayList<>();
        for (int i : new int[] {0, 1, 3}) {
            ViewGroup cell = (ViewGroup) grid.getChildAt(i);
            books.add(((TextView) cell.getChildAt(cell.getChildCount() - 1)).getText().toString());
        }
        // Book titles are sorted before the compare because only which books appear is checked,
        // not their order.
        Collections.sort(books);
        assertEquals("[a, b, c]", books.toString());
    }
}
