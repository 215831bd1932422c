/*
 * Checks that the image viewer, opened on the middle one of three PNG files in a folder with
 * "from" set to "directory", finds the file before and the file after it. It also checks that the
 * viewer's next control starts a new viewer on the following file and finishes the current one.
 * The binder for ConnService is registered first, then the images are written. Only then is the
 * activity built and polled until its neighbour fields are set.
 */
package com.tormelin.bookread.vipimage;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;

import com.tormelin.ProgramSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Opens an image in a folder of three: its neighbours are found and next opens the third image. */
@RunWith(RobolectricTestRunner.class)
public class VipImageTest {
    @Test
    public void opensFolderImageAndGoesToNext() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the binder of a set-up ConnService, so that a bind to that component from the
        // viewer gets this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ConnService.class),
                Robolectric.setupService(ConnService.class).onBind(null));
        File dir = new File(app.getFilesDir(), "comic");
        dir.mkdirs();
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            // The three images are blank 16 by 16 files named a, b and c; opening b means a is
            // expected on one side and c on the other.
            ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", new File(dir, name));
        }
        Intent intent = new Intent(app, VipImage.class)
                .putExtra("absolutePath", new File(dir, "b.png").getAbsolutePath()).putExtra("from", "directory");
        VipImage image = Robolectric.buildActivity(VipImage.class, intent).setup().get();
        // The neighbours arrive later than setup: the loop idles the main looper every 20 ms for
        // at most 10 s until nextFile is set. The asserts run after the deadline either way.
        for (long end = System.currentTimeMillis() + 10000; image.nextFile == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(new File(dir, "a.png"), image.prevFile);
        assertEquals(new File(dir, "c.png"), image.nextFile);
        image.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)); // the control bar shows
        ProgramSteps.tap(image.findViewById(2131165527));
        // Going forward starts a fresh viewer carrying c.png's absolute path, rather than
        // reloading inside this activity, which is why this one is then finishing.
        Intent next = shadowOf(image).getNextStartedActivity();
        assertEquals(new File(dir, "c.png").getAbsolutePath(), next.getStringExtra("absolutePath"));
        assertTrue(image.isFinishing());
    }
}
