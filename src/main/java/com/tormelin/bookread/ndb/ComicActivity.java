/*
 * Opens the archive named by the intent data's path and keeps the entries whose names end in an
 * image extension. It sorts them with FileSortComparator and shows them one at a time in a
 * full-screen ImageView. Each page shown is extracted to one fixed cache file and decoded from
 * there. index tracks the page shown and moves by one per tap, and the archive stays open until
 * onDestroy closes it.
 */
package com.tormelin.bookread.ndb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.tormelin.BaseActivity;
import com.tormelin.browser.compressfile.CompressFileContents;
import com.tormelin.browser.compressfile.CompressFileReader;
import com.tormelin.browser.compressfile.RarExtractor;
import com.tormelin.browser.compressfile.ZipExtractor;
import com.tormelin.browser.sort.FileSortComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Reads a comic archive (cbz as zip, cbr as rar, given as the intent's file Uri): its pictures in
 * name order, one at a time; a tap on the right half shows the next, on the left half the previous.
 */
public class ComicActivity extends BaseActivity {
    private ImageView imageView;
    private CompressFileContents archive;
    private final ArrayList<String> pages = new ArrayList<String>();
    private int index;
    private File cacheDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        // A missing Uri or an unreadable archive ends the screen at once; onDestroy still runs and
        // checks archive for null.
        archive = data == null ? null : CompressFileReader.open(data.getPath());
        if (archive == null) {
            finish();
            return;
        }
        for (String name : archive.getEntryNames()) {
            String lower = name.toLowerCase();
            if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".gif") || lower.endsWith(".webp")) {
                pages.add(name);
            }
        }
        Collections.sort(pages, new FileSortComparator<String>());
        cacheDir = new File(getCacheDir(), "comic");
        cacheDir.mkdirs();
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A tap right of the middle advances; for example, on a 1080-px-wide view a
                    // tap at x 600 asks for index + 1. show ignores pages out of range, so taps
                    // past either end do nothing.
                    show(event.getX() > v.getWidth() / 2f ? index + 1 : index - 1);
                }
                // Returning true consumes the gesture from its DOWN event, which is needed for the
                // UP event to arrive here.
                return true;
            }
        });
        setContentView(imageView);
        show(0);
    }

    private void show(int page) {
        if (page < 0 || page >= pages.size()) {
            return;
        }
        index = page;
        File out = new File(cacheDir, "page");
        try {
            // Any archive that is not a ZipExtractor is treated as a RarExtractor. A failed
            // extraction or an exception returns without changing the picture.
            if (archive instanceof ZipExtractor) {
                ((ZipExtractor) archive).extractEntry(pages.get(page), out.getPath());
            } else if (!((RarExtractor) archive).extractEntry(pages.get(page), out.getPath(), false)) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(out.getPath());
        // A file that does not decode leaves the previous picture on screen.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onDestroy() {
        if (archive != null) {
            archive.close();
        }
        super.onDestroy();
    }
}
