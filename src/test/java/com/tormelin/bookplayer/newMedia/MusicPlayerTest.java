/*
 * The test streams a chapter from the stub server into a cache file through MusicPlayer and checks
 * the events it reports. It then checks pause, resume, fast-forward and seeking. The media info
 * provider set up before each test makes every source last 240000 ms, which the duration and seek
 * checks rely on.
 */
package com.tormelin.bookplayer.newMedia;

import android.app.Application;

import com.tormelin.realvoice.RealVoice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The streamed audio player: it plays the file while the server's bytes come in, then the whole file. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

    @Before
    public void setUp() throws Exception {
        // The player's source below points at this server's port.
        StubServer.start();
        // The device's decoder: any file is four minutes of sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(240000, 0));
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void streamedFilePlaysAsItLoadsAndPausesResumesAndSkips() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The list is synchronized because the listener may be called on a thread other than the
        // test's, while the test reads it in its loop.
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        MusicPlayer player = new MusicPlayer(app);
        player.setVoiceListener(new RealVoice.VoiceListener() {
            public void onLoading() { events.add("loading"); }
            public void onStart() { events.add("start"); }
            public void onStopped() { events.add("stopped"); }
            public void onError(String message) { events.add("error"); }
        });
        File file = new File(app.getCacheDir(), "voice.mp3");
        // The first argument is where the bytes are fetched from; the second is where the finished
        // file is kept.
        player.setSource("http://127.0.0.1:" + StubServer.PORT + "/Service/Chapter.ashx?BookId=1001&ChapterId=1", file.getPath());
        player.load();
        // Played once from the growing temp file, once more from the finished file.
        for (int i = 0; i < 200 && Collections.frequency(events, "start") < 2; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("[loading, start, start]", events.toString());
        // Once loading ends, the finished file holds the bytes and its ".tmp" file, used while
        // loading, no longer exists.
        assertTrue(file.length() > 0 && !new File(file.getPath() + ".tmp").exists());
        assertEquals(file.length(), player.getDownloadedSize());
        assertEquals(240000, player.getDuration());
        assertEquals(BasePlayer.STATE_PLAYING, player.getState());

        player.pause();
        assertEquals(BasePlayer.STATE_PAUSED, player.getState());
        player.resume();
        assertEquals(BasePlayer.STATE_PLAYING, player.getState());
        int at = player.getCurrentPosition();
        player.fastForward();
        // One fast-forward moves the position on by 10000 ms.
        assertEquals(at + 10000, player.getCurrentPosition());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Playback goes on after the skip, so a second later the position has not fallen back.
        assertTrue(player.getCurrentPosition() >= at + 10000);
        // A seek past the end stops a second before it.
        player.seekTo(300000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The duration is 240000 ms, so a seek to 300000 lands at 240000 − 1000 = 239000.
        assertEquals(239000, player.getCurrentPosition());
        // The player is released at the end of the test.
        player.release(true);
    }
}
