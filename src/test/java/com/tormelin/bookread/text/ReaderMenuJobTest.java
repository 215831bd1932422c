/*
 * Drives the reader's popup menu in three flows against the stub server. The first picks a font
 * placed in the storage font folder. The second adds a bookmark and reopens it from the favourites
 * screens. The third jumps to a chapter through the catalogue dialog. Each flow waits for a
 * laid-out page, opens the menu with tapMenu, and builds each started activity from its intent,
 * handing results back by hand where the reader expects one.
 */
package com.tormelin.bookread.text;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.tormelin.ProgramSteps;
import com.tormelin.R;
import com.tormelin.bookread.text.textpanel.PageLayout;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.favorite.BookMarkDetailActivity;
import com.tormelin.favorite.FavoritesActivity;
import com.tormelin.mvp.endrecommend.EndRecommendJobTest;
import com.tormelin.setting.AppSettings;
import com.tormelin.setting.TypefaceActivity;
import com.tormelin.setting.TypefaceActivityTest;
import com.tormelin.setting.color.FontFaceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import app.storage.StorageUtils;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The reader's menu, opened by a tap in the middle of the page: its font, bookmark and catalogue. */
@RunWith(RobolectricTestRunner.class)
public class ReaderMenuJobTest {
    @Before
    public void start() throws Exception {
        StubServer.start();
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    /** Taps the middle of the reader's page, then the item of the menu that shows that word. */
    public static void tapMenu(TextViewerActivity reader, String word) {
        TextDraw draw = TextReaderJobTest.findDraw(reader.getWindow().getDecorView());
        TextReaderJobTest.tap(draw, draw.getWidth() / 2f);
        // The popup appears only after the main looper runs the tap's work.
        ShadowLooper.idleMainLooper();
        ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.items);
        // The row is found by the word's index in the reader_menu array, so the list's children
        // must be in that array's order.
        ProgramSteps.tap(items.getChildAt(Arrays.asList(reader.getResources().getStringArray(R.array.reader_menu)).indexOf(word)));
    }

    static TextDraw draw(TextViewerActivity reader) {
        return TextReaderJobTest.findDraw(reader.getWindow().getDecorView());
    }

    @Test
    public void fontChosenFromTheMenuTypesetsThePageAgainInIt() throws Exception {
        File font = new File(StorageUtils.getStorageRoot() + "/fonts/Serifa.ttf");
        font.getParentFile().mkdirs();
        Files.write(font.toPath(), new byte[] {0, 1, 0, 0}); // a font in the font folder, as the picker lists them
        // Reloads so the helper sees the new file before the picker asks for fonts.
        FontFaceHelper.reload();
        TextViewerActivity reader = EndRecommendJobTest.readOnline(0);
        PageLayout before = TextReaderJobTest.waitPage(draw(reader), null);
        tapMenu(reader, "Font");
        // The reader starts the picker for a result; the test builds the picker from that intent
        // and passes its result code back through receiveResult.
        ShadowActivity.IntentForResult open = shadowOf(reader).getNextStartedActivityForResult();
        TypefaceActivity picker = Robolectric.buildActivity(TypefaceActivity.class, open.intent).setup().get();
        GridView grid = picker.findViewById(R.id.scheme_font);
        // The grid fills asynchronously, so the test waits for the Serifa cell to appear.
        ProgramSteps.waitFor(() -> TypefaceActivityTest.cell(grid, "Serifa") != null);
        ProgramSteps.tap(TypefaceActivityTest.cell(grid, "Serifa"));
        shadowOf(reader).receiveResult(open.intent, shadowOf(picker).getResultCode(), null);
        assertEquals("Serifa", AppSettings.getInstance().getTypefaceName());
        assertNotSame("the page is laid out again", before, TextReaderJobTest.waitPage(draw(reader), before));
    }

    @Test
    public void bookmarkFromTheMenuIsListedAndOpensAtItsPage() throws Exception {
        TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class,
                TextReaderJobTest.openFromBrowser(TextReaderJobTest.tale(StorageUtils.ensureStorageDir()))).setup().get();
        TextDraw draw = draw(reader);
        PageLayout first = TextReaderJobTest.waitPage(draw, null);
        // A tap near the right edge turns to the second page; its first line number is where the
        // bookmark should reopen.
        TextReaderJobTest.tap(draw, draw.getWidth() - 5);
        PageLayout second = TextReaderJobTest.waitPage(draw, first);
        int secondLine = TextReaderJobTest.lineNumbers(second)[0];
        tapMenu(reader, "Add bookmark");
        // Confirms the add-bookmark dialog.
        ProgramSteps.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));

        FavoritesActivity drawer = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        // The first child of the screen's content holds the tabs and the second holds the list.
        ViewGroup content = (ViewGroup) ((ViewGroup) drawer.findViewById(android.R.id.content)).getChildAt(0);
        ProgramSteps.tap(((ViewGroup) content.getChildAt(0)).getChildAt(1)); // the Bookmarks tab
        ShadowLooper.idleMainLooper();
        ProgramSteps.tap(((ListView) content.getChildAt(1)).getChildAt(0)); // the book's row
        BookMarkDetailActivity marks = ProgramSteps.follow(BookMarkDetailActivity.class);
        ShadowLooper.idleMainLooper();
        ProgramSteps.tap(((ListView) ((ViewGroup) marks.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0));
        // Tapping the first bookmark starts a reader intent, recorded on the application.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        TextViewerActivity again = Robolectric.buildActivity(TextViewerActivity.class, open).setup().get();
        assertEquals("opens on the bookmarked page", secondLine, TextReaderJobTest.lineNumbers(TextReaderJobTest.waitPage(draw(again), null))[0]);
    }

    @Test
    public void catalogueOpensALaterChapter() throws Exception {
        TextViewerActivity reader = EndRecommendJobTest.readOnline(0);
        TextDraw draw = draw(reader);
        TextReaderJobTest.waitPage(draw, null);
        tapMenu(reader, "Catalogue");
        AlertDialog catalogue = (AlertDialog) ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        // The catalogue lists three chapters, and row 1 is chapter index 1.
        assertEquals(3, catalogue.getListView().getCount());
        ProgramSteps.tap(catalogue.getListView().getChildAt(1));
        // Chapter loading is asynchronous, so this waits for a page of chapter 1 that has lines
        // before reading the line at index 1.
        ProgramSteps.waitFor(() -> draw.getCurrentPage() != null && draw.getCurrentPage().chapter.chapterIndex == 1 && draw.getCurrentPage().hasLines());
        assertEquals("It was dry, though the sea had covered the step at high tide.",
                draw.getCurrentPage().getLines().get(1).getBuffer().toString().trim());
    }
}
