/*
 * Tests the picture viewers with small PNG files written to temporary files. The home screen
 * starts ViewPictureActivity through its start method, and the viewer built from the captured
 * intent is expected to hide its download button for a local file and finish on a tap.
 * CartoonIntroceImgActivity is given two picture paths and an index, and its pager should hold two
 * pages and show the second.
 */
package com.tormelin.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.tormelin.CartoonIntroceImgActivity;
import com.tormelin.ProgramSteps;
import com.tormelin.R;
import com.tormelin.home.Changdu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The picture viewers open local pictures with the extras their openers pass. */
@RunWith(RobolectricTestRunner.class)
public class ViewPictureActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static String picture(String name) throws Exception {
        // createTempFile needs a prefix of at least three characters, which the pic prefix gives;
        // the files are left on disk after the test.
        File f = File.createTempFile("pic" + name, ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    @Test
    public void localPicturesShowAndCloseOnTap() throws Exception {
        Changdu home = Robolectric.buildActivity(Changdu.class).setup().get();
        String a = picture("a");
        // The viewer gets the local path and the text Tale; the intent it starts is read back
        // next.
        ViewPictureActivity.start(home, a, "Tale");
        Intent opened = shadowOf(home).getNextStartedActivity();
        Activity viewer = Robolectric.buildActivity(ViewPictureActivity.class, opened).setup().get();
        // For a local path the download button is gone.
        assertEquals(View.GONE, viewer.findViewById(R.id.download).getVisibility());
        ProgramSteps.tap(viewer.findViewById(R.id.picture));
        assertTrue(viewer.isFinishing());

        Intent i = new Intent(home, CartoonIntroceImgActivity.class)
                .putExtra(CartoonIntroceImgActivity.EXTRA_IMG_URL1, a)
                .putExtra(CartoonIntroceImgActivity.EXTRA_IMG_URL2, picture("b"))
                .putExtra(CartoonIntroceImgActivity.EXTRA_IMG_INDEX, 1);
        Activity cartoon = Robolectric.buildActivity(CartoonIntroceImgActivity.class, i).setup().get();
        ViewPager pager = cartoon.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }
}
