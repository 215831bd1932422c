package com.tormelin.download;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.database.DatabaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadDialogActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        DownloadManagerService service = Robolectric.setupService(DownloadManagerService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DownloadManagerService.class),
                new ComponentName(app, DownloadManagerService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        return done.getAsBoolean();
    }

    private static DownloadData row(String id) {
        for (DownloadData d : DatabaseManager.getInstance().queryTasks()) {
            if (id.equals(d.getId())) {
                return d;
            }
        }
        return null;
    }

    private DownloadDialogActivity open(DownloadData data) {
        Intent intent = new Intent(app, DownloadDialogActivity.class).putExtra("code_download_data", data);
        return Robolectric.buildActivity(DownloadDialogActivity.class, intent).setup().get();
    }

    @Test
    public void confirmDownloadsServedFileAndRecordsIt() throws Exception {
        DownloadData data = new DownloadData();
        data.setId("1001-1");
        data.setName("chapter1.zip");
        data.setUrl("http://127.0.0.1:" + StubServer.PORT + "/Service/Chapter.ashx?BookId=1001&ChapterId=1");
        DownloadDialogActivity dialog = open(data);
        assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString().startsWith("chapter1.zip"));
        dialog.findViewById(R.id.confirm_btn).performClick();
        assertTrue(dialog.isFinishing());
        assertTrue(await(() -> row("1001-1") != null && row("1001-1").isCompleted()));
        DownloadData row = row("1001-1");
        File file = new File(row.getPath());
        assertTrue(row.getPath(), file.isFile() && file.length() > 0);
    }

    @Test
    public void urlThatFailsEndsInFailedState() throws Exception {
        DownloadData data = new DownloadData();
        data.setId("9-9");
        data.setName("missing.zip");
        data.setUrl("http://127.0.0.1:" + StubServer.PORT + "/Service/Chapter.ashx?BookId=9&ChapterId=9");
        open(data).findViewById(R.id.confirm_btn).performClick();
        assertTrue(await(() -> row("9-9") != null && row("9-9").getState() == DownloadManagerService.STATE_FAILED));
        assertTrue(!new File(data.getDefaultPath()).exists());
    }

    @Test
    public void dialogWithoutTaskClosesItself() {
        DownloadDialogActivity dialog = open(null);
        assertEquals(app.getString(R.string.download_data_error), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(dialog.isFinishing());
    }
}
