/*
 * Robolectric tests of the font picker, run against a stub server that is started before each test
 * and stopped after it. One test writes a font file into the storage's fonts folder and reloads
 * the font helper. It then waits for the picker's grid to hold three entries and taps the folder's
 * font. The other test reaches the picker from the settings list, taps a server font once for its
 * download and again to select it. Both read the chosen name back from the AppSettings singleton.
 */
package com.tormelin.setting;

import android.content.Intent;
import android.graphics.Typeface;
import android.widget.GridView;

import com.tormelin.ProgramSteps;
import com.tormelin.R;
import com.tormelin.setting.color.FontFaceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import app.storage.StorageUtils;
import stubserver.StubServer;

import static org.junit.Assert.*;

/** The font picker lists the default font and the fonts in the storage's font folder; a tap makes one the reading font. */
@RunWith(RobolectricTestRunner.class)
public class TypefaceActivityTest {
    @Before
    public void start() throws Exception {
        // The grid's third entry and the downloadable font come from this server, as the count
        // assertion's message states.
        StubServer.start();
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    @Test
    public void listsFolderFontsAndPicksOne() throws Exception {
        // mkdirs returns false when the folder already exists; that result is ignored, so a folder
        // left by an earlier run is reused.
        File dir = new File(StorageUtils.getStorageRoot() + "/fonts");
        dir.mkdirs();
        // try-with-resources closes the stream before the helper is reloaded, so the file is
        // complete on disk when it is listed.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "Serifa.ttf"))) {
            out.write(new byte[] {0, 1, 0, 0});
        }
        // Called only after the file exists, so any rescan it does finds Serifa.
        FontFaceHelper.reload();
        TypefaceActivity picker = Robolectric.buildActivity(TypefaceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TypefaceActivity.class)).setup().get();
        GridView grid = picker.findViewById(R.id.scheme_font);
        // Polls at most 100 times, idling the main looper 50 ms and sleeping 10 ms of real time
        // each round, until the adapter exists and counts at least three. It ends silently on
        // timeout and leaves the assertion below to report the count.
        for (int i = 0; i < 100 && (grid.getAdapter() == null || grid.getAdapter().getCount() < 3); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals("the default, the folder's font and the server's", 3, grid.getAdapter().getCount());
        // The adapter count says nothing about drawn cells, so the test waits until a laid-out
        // child titled Serifa exists before tapping it.
        ProgramSteps.waitFor(() -> cell(grid, "Serifa") != null);
        ProgramSteps.tap(cell(grid, "Serifa"));
        assertEquals("Serifa", AppSettings.getInstance().getTypefaceName());
    }

    /** The grid's shown cell of that font, or null. */
    public static android.view.View cell(GridView grid, String name) {
        // Only attached children are searched, so a font scrolled out of view gives null.
        // contentEquals compares directly with the CharSequence the title view holds.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (name.contentEquals(((android.widget.TextView) grid.getChildAt(i).findViewById(R.id.title)).getText())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    /** Settings, Font: the server's font is listed, a tap downloads it, a tap on it then makes it the reading font. */
    @Test
    public void serverFontIsDownloadedAndBecomesTheReadingFont() throws Exception {
        // The settings list is the content frame's first child. Position 2 is the font row, and
        // the click with a null view and id 0 goes through the list's item listener.
        SettingAll settings = Robolectric.buildActivity(SettingAll.class).setup().get();
        android.widget.ListView rows = (android.widget.ListView) ((android.view.ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        rows.performItemClick(null, 2, 0);
        TypefaceActivity picker = ProgramSteps.follow(TypefaceActivity.class);
        GridView grid = picker.findViewById(R.id.scheme_font);
        ProgramSteps.waitFor(() -> cell(grid, "Arvo") != null);
        ProgramSteps.tap(cell(grid, "Arvo"));
        // After the first tap the test waits until the latest toast equals hite_download_typeface
        // formatted with Arvo, and only then taps the same cell again to select it.
        ProgramSteps.waitFor(() -> picker.getString(R.string.hite_download_typeface, "Arvo").equals(ShadowToast.getTextOfLatestToast()));
        ProgramSteps.tap(cell(grid, "Arvo"));
        assertEquals("Arvo", AppSettings.getInstance().getTypefaceName());
        // the reader's page paint takes this typeface
        assertNotSame(Typeface.DEFAULT, FontFaceHelper.getTypeface(AppSettings.getInstance().getTypefaceName()));
    }
}
