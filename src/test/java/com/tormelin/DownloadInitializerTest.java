/*
 * Checks that updateResources fetches the resource named in download/resource.cfg from a local
 * stub server, which is started before each test and stopped after it.
 */
package com.tormelin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

import app.storage.StorageUtils;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadInitializerTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void startupDownloadFetchesTheConfiguredResource() throws Exception {
        File target = new File(StorageUtils.resolveFullPath("download/res/startup.zip"));
        File cfg = new File(StorageUtils.resolveFullPath("download/resource.cfg"));
        cfg.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(cfg)) {
            // The config holds two lines: the url to fetch, then the file path to save it to.
            w.write("http://127.0.0.1:" + StubServer.PORT + "/Service/Chapter.ashx?BookId=1001&ChapterId=2\n" + target.getPath() + "\n");
        }
        DownloadInitializer.getInstance().updateResources(RuntimeEnvironment.getApplication());
        // The download completes in the background, so the test polls up to 200 times at 25 ms,
        // about 5 seconds, for the file to appear.
        for (int i = 0; i < 200 && !target.isFile(); i++) {
            Thread.sleep(25);
        }
        assertTrue(target.isFile() && target.length() > 0);
    }
}
