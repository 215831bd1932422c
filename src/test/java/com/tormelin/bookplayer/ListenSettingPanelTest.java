package com.tormelin.bookplayer;

import android.app.Activity;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookread.text.ReadTimeTracker;
import com.tormelin.bookread.text.TextReaderJobTest;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.browser.filebrowser.FileBrowserManager;
import com.tormelin.tts.TtsInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The listen panel on the text reader: it shows, speaks the page, and its speed, timer and exit controls work. */
@RunWith(RobolectricTestRunner.class)
public class ListenSettingPanelTest {

    /** What the panel told the reader, in order. */
    static class Reader implements ReaderControl {
        final List<String> calls = new ArrayList<>();

        public void onListenStarted(int position) { calls.add("started"); }
        public void onListenStopped() { calls.add("stopped"); }
        public void onListenExit() { calls.add("exit"); }
        public void onMusicActive() { calls.add("music"); }
        public void refreshStatus() { calls.add("status"); }
        public void seekTo(float fraction) { calls.add("seek"); }
        public void setMuted(boolean muted) { calls.add("muted"); }
        public void updateState() { calls.add("update"); }
    }

    /** The device's speech engine answers its start (under Robolectric nobody else does). */
    private static ShadowTextToSpeech engineUp(TextToSpeech tts) {
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ShadowLooper.idleMainLooper();
        return shadowOf(tts);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void panelSpeaksThePageAndSetsSpeedTimerAndStops() throws Exception {
        File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tale.txt");
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write("Line 0 of the tale goes on and on.\nLine 1 of the tale goes on and on.\n".getBytes("UTF-8"));
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FileBrowserManager.create(host).open(book);
        TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        TextDraw draw = TextReaderJobTest.findDraw(reader.getWindow().getDecorView());
        TextReaderJobTest.waitPage(draw, null);
        ShadowTextToSpeech.addVoice(new Voice("en-us-1", Locale.US, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null));
        engineUp(ReflectionHelpers.getStaticField(TtsInitializer.class, "engine"));
        // The reader's layout holds the panel's stub.
        ViewStub stub = new ViewStub(reader, R.layout.listen_setting);
        stub.setId(R.id.stub_listen_setting);
        ((ViewGroup) reader.findViewById(android.R.id.content)).addView(stub);
        Reader control = new Reader();
        ListenSettingPanel panel = new ListenSettingPanel(reader, draw, control, new ReadTimeTracker("1", "p"));

        assertTrue(panel.startWithFocus(false, true));
        ShadowTextToSpeech tts = engineUp(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertTrue(tts.getLastSpokenText(), tts.getLastSpokenText().startsWith("Line 0 of the tale"));
        tts.getUtteranceProgressListener().onStart("tts");
        ShadowLooper.idleMainLooper();
        assertEquals(TtsPlayerBase.STATE_SPEAKING, panel.getPlayerState());

        // A tap on the reader while it speaks shows the panel.
        panel.showListenPanel();
        assertTrue(panel.isPanelShown());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.LinearLayouttop1).getVisibility());
        assertEquals("50", text(reader, R.id.progress));

        // Faster: speech stops and the new speed is kept.
        reader.findViewById(R.id.label_rapid).performClick();
        assertEquals("55", text(reader, R.id.progress));
        assertEquals(55, AppFlags.getSpeed());
        assertTrue(tts.isStopped());

        reader.findViewById(R.id.ll_newTimer).performClick();
        assertEquals(View.VISIBLE, reader.findViewById(R.id.ll_time_list).getVisibility());
        reader.findViewById(R.id.time_60).performClick();
        assertEquals(30 * 60, reader.getTimerSeconds());
        assertEquals("30", text(reader, R.id.currentTime));
        assertEquals(View.GONE, reader.findViewById(R.id.ll_time_list).getVisibility());

        reader.findViewById(R.id.layout_exit_read).performClick();
        assertTrue(!panel.isPanelShown());
        assertTrue(tts.isShutdown());
        assertEquals("exit", control.calls.get(control.calls.size() - 1));
    }
}
