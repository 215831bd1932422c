/*
 * Tests the local file browser and the UMD chapter list. The first test writes one sample file of
 * each kind into the app's storage directory and points the browser at it. It then taps every file
 * row and records the row name and the short class name of the screen started, comparing the whole
 * list with one expected sequence. The second test writes a hand-built UMD byte stream and checks
 * the title and chapter list read from it. Databases are closed before and after each test.
 */
package com.tormelin.browser.filebrowser;

import android.content.Intent;
import android.widget.ListView;

import com.tormelin.bookread.umd.UMDContents;

import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.database.DatabaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.storage.StorageUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The local file browser the shelf opens: a tapped file goes on the shelf and opens in the reader of its kind. */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {

    /** Databases are app-wide singletons: none may stay bound to another test's application. */
    @Before
    @After
    public void closeDatabases() {
        DatabaseManager.closeAll();
    }

    /**
     * The content depends on the extension: a .zip gets one text entry, an .epub gets a small
     * container, OPF and chapter, and any other name gets plain text, including .umd, .cbz, .html
     * and .xyz.
     */
    private static File write(File dir, String name) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (name.endsWith(".zip")) {
                zip(out, "part1.txt", "Part one.");
            } else if (name.endsWith(".epub")) {
                // The mimetype entry comes first, where the EPUB container format expects it.
                zip(out, "mimetype", "application/epub+zip",
                        "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OPS/book.opf\"/></rootfiles></container>",
                        "OPS/book.opf", "<package><metadata><identifier>e1</identifier><title>Epub</title></metadata>"
                                + "<manifest><item id=\"c1\" href=\"c1.xhtml\"/></manifest><spine><itemref idref=\"c1\"/></spine></package>",
                        "OPS/c1.xhtml", "<html><body><p>One.</p></body></html>");
            } else {
                out.write("Some text.".getBytes("UTF-8"));
            }
        }
        return file;
    }

    /**
     * The entries must come in pairs: an even index holds an entry name and the next index holds
     * its text; an odd count makes entries[i + 1] throw.
     */
    private static void zip(FileOutputStream out, String... entries) throws Exception {
        ZipOutputStream zip = new ZipOutputStream(out);
        for (int i = 0; i < entries.length; i += 2) {
            zip.putNextEntry(new ZipEntry(entries[i]));
            zip.write(entries[i + 1].getBytes("UTF-8"));
            zip.closeEntry();
        }
        // finish writes the zip's central directory without closing out; the try-with-resources in
        // write closes the file.
        zip.finish();
    }

    @Test
    public void opensEachBookKindInItsReaderAndPutsItOnTheShelf() throws Exception {
        File dir = new File(StorageUtils.ensureStorageDir());
        String[] names = {"a.txt", "b.umd", "c.cbz", "d.epub", "e.zip", "f.html", "g.xyz"};
        for (String name : names) {
            write(dir, name);
        }
        // currentFile is static and is read when the browser is built, so it must be set before
        // buildActivity.
        FileBrowserManager.currentFile = dir;
        FileBrowser browser = Robolectric.buildActivity(FileBrowser.class).setup().get();
        ListView list = (ListView) ((android.view.ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);

        List<String> opened = new ArrayList<>();
        // Rows ending in / are directories; they are recorded but not tapped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String name = String.valueOf(list.getAdapter().getItem(i));
            opened.add(name);
            if (!name.endsWith("/")) {
                list.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                // getNextStartedActivity removes the intent it returns; the short class name is
                // relative to the package, so it starts with a dot.
                opened.add(shadowOf(browser).getNextStartedActivity().getComponent().getShortClassName());
                // Passes only if the tapped file is on the shelf under its absolute path.
                assertTrue(name, BookshelfManager.isOnShelf(new File(dir, name).getAbsolutePath()));
            }
        }
        // g.xyz is written but missing from the expected list, so the browser must leave it out;
        // the epub and html files open in the same text viewer as a.txt.
        assertEquals(Arrays.asList("download/", "a.txt", ".bookread.text.TextViewerActivity",
                "b.umd", ".bookread.umd.UMDContents", "c.cbz", ".bookread.ndb.ComicActivity",
                "d.epub", ".bookread.text.TextViewerActivity", "e.zip", ".browser.compressfile.CompressFileActivity",
                "f.html", ".bookread.text.TextViewerActivity"), opened);
    }

    /** A UMD book (its file starts 89 9B 9A DE) opens at its chapter list, under the book's title. */
    @Test
    public void umdBookListsItsChaptersUnderItsTitle() throws Exception {
        ByteArrayOutputStream umd = new ByteArrayOutputStream();
        umd.write(new byte[] {(byte) 0x89, (byte) 0x9b, (byte) 0x9a, (byte) 0xde});
        umd.write(new byte[] {'#', 0x01, 0x00, 0x00, 6, 1});
        byte[] title = "Tides".getBytes("UTF-16LE");
        // The length byte for "Tides", which is 10 bytes in UTF-16LE, is 5 + 10 = 15.
        umd.write(new byte[] {'#', 0x02, 0x00, 0x00, (byte) (5 + title.length)});
        umd.write(title);
        umd.write(new byte[] {'#', (byte) 0x84, 0x00, 0x01, 5});
        byte[] chapter = "One".getBytes("UTF-16LE");
        // "One" is 6 bytes in UTF-16LE, so this writes 10 + 6 = 16 and then 6.
        umd.write(new byte[] {'$', 0, 0, 0, 0, (byte) (10 + chapter.length), 0, 0, 0, (byte) chapter.length});
        umd.write(chapter);
        File file = new File(StorageUtils.ensureStorageDir(), "tides.umd");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(umd.toByteArray());
        }

        // The contents screen finds the book through the absolutePath extra.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UMDContents.class).putExtra("absolutePath", file.getAbsolutePath());
        UMDContents contents = Robolectric.buildActivity(UMDContents.class, open).setup().get();
        ListView list = (ListView) ((android.view.ViewGroup) contents.findViewById(android.R.id.content)).getChildAt(0);
        // The title is expected to come from the file's bytes, not from its name, tides.umd.
        assertEquals("Tides", String.valueOf(contents.getTitle()));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("One", list.getAdapter().getItem(0));
    }
}
