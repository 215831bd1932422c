/*
 * Builds a two-chapter EPUB archive in the app's files directory and hands it to the file browser.
 * It then follows the started intents into TextViewerActivity twice. The first reader must show
 * the first spine item's paragraph. A tap near the right edge must start a second reader intent
 * with chapter index 1, whose page shows the second item's paragraph. Finding the drawing view,
 * waiting for a laid-out page and tapping all go through the TextReaderJobTest helpers.
 */
package com.tormelin.bookread.epub;

import android.app.Activity;
import android.content.Intent;

import com.tormelin.bookread.text.TextReaderJobTest;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.browser.filebrowser.FileBrowserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Opens an EPUB from the file browser: its first chapter as text, then the next chapter by turning past the end. */
@RunWith(RobolectricTestRunner.class)
public class EpubReaderJobTest {
    /**
     * Writes one archive entry as UTF-8 text and closes it, so the stream is ready for the next
     * putNextEntry call.
     */
    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes("UTF-8"));
        zip.closeEntry();
    }

    @Test
    public void opensEpubChapter() throws Exception {
        File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tiny.epub");
        // The try-with-resources closes the zip before the browser reads it, so the archive is
        // complete on disk when it is opened.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(book))) {
            // The mimetype entry is written first, as the EPUB container format expects.
            put(zip, "mimetype", "application/epub+zip");
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            // The spine lists c1 then c2, and that order is what makes c2 chapter index 1 later
            // on.
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier>tiny-1</dc:identifier><dc:title>Tiny</dc:title></metadata><manifest><item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"c2\" href=\"c2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest><spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            put(zip, "OEBPS/c1.xhtml", "<html><body><p>First chapter words.</p></body></html>");
            put(zip, "OEBPS/c2.xhtml", "<html><body><p>Second chapter words.</p></body></html>");
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FileBrowserManager.create(host).open(book);
        // The host does not show the reader itself; it records the started intent, whose bookID
        // matches the package's dc:identifier.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals("tiny-1", intent.getStringExtra("bookID"));
        TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, intent).setup().get();
        TextDraw draw = TextReaderJobTest.findDraw(reader.getWindow().getDecorView());
        // Passing null lets waitPage accept any page; the trimmed last line is the chapter's only
        // paragraph.
        assertEquals("First chapter words.", TextReaderJobTest.waitPage(draw, null).getLines().getLast().getBuffer().toString().trim());
        // A tap five pixels inside the right edge turns forward; the one-paragraph chapter has no
        // further page, so the turn starts a new reader for the next chapter.
        TextReaderJobTest.tap(draw, draw.getWidth() - 5);
        Intent next = shadowOf(reader).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("chapterIndex", -1));
        // The next reader is built from that intent, so it opens at chapter index 1.
        reader = Robolectric.buildActivity(TextViewerActivity.class, next).setup().get();
        draw = TextReaderJobTest.findDraw(reader.getWindow().getDecorView());
        assertEquals("Second chapter words.", TextReaderJobTest.waitPage(draw, null).getLines().getLast().getBuffer().toString().trim());
    }
}
