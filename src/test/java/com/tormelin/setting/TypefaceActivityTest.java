package com.tormelin.setting;

import android.content.Intent;
import android.widget.GridView;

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
        StubServer.start();
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    @Test
    public void listsFolderFontsAndPicksOne() throws Exception {
        File dir = new File(StorageUtils.getStorageRoot() + "/fonts");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "Serifa.ttf"))) {
            out.write(new byte[] {0, 1, 0, 0});
        }
        FontFaceHelper.reload();
        TypefaceActivity picker = Robolectric.buildActivity(TypefaceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TypefaceActivity.class)).setup().get();
        GridView grid = picker.findViewById(R.id.scheme_font);
        for (int i = 0; i < 100 && (grid.getAdapter() == null || grid.getAdapter().getCount() < 2); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals(2, grid.getAdapter().getCount());
        grid.measure(320, 470);
        grid.layout(0, 0, 320, 470);
        android.view.View serifa = grid.getChildAt(1);
        assertEquals("Serifa", ((android.widget.TextView) serifa.findViewById(R.id.title)).getText().toString());
        serifa.performClick();
        assertEquals("Serifa", AppSettings.getInstance().getTypefaceName());
    }
}
