/*
 * Each test writes a plain-text tale into the app's files folder, opens it through the file
 * browser into the text reader, and waits for the first page to be laid out. It then taps Listen
 * in the menu. Robolectric's shadow engine stands in for speech: the test calls the init listener
 * and the utterance listener itself, and reads what was spoken. One test covers the speed label
 * and the sleep timer; the other covers the hand-over to the next page once the shown panel
 * closes.
 */
package com.tormelin.bookplayer;

import android.app.Activity;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.KeyEvent;
import android.widget.TextView;

import com.tormelin.ProgramSteps;
import com.tormelin.R;
import com.tormelin.bookread.text.ReaderMenuJobTest;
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
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Listen from the text reader's menu: the panel shows, speaks the page, its speed works and its sleep timer stops it. */
@RunWith(RobolectricTestRunner.class)
public class ListenSettingPanelTest {

    /** The device's speech engine answers its start (under Robolectric nobody else does). */
    private static ShadowTextToSpeech engineUp(TextToSpeech tts) {
        // The success answer runs the engine's start-up work, and idling the looper lets whatever
        // it posted run.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ShadowLooper.idleMainLooper();
        return shadowOf(tts);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The field is set by listen and read by the tests once it returns.
     */
    private TextViewerActivity reader;

    /** The reader open on a tale of that many lines, Listen tapped in its menu: the engine that speaks. */
    private ShadowTextToSpeech listen(int lines) throws Exception {
        // Every line reads "Line i of the tale goes on and on.", so the spoken text shows which
        // lines a page held.
        File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tale.txt");
        try (FileOutputStream out = new FileOutputStream(book)) {
            for (int i = 0; i < lines; i++) {
                out.write(("Line " + i + " of the tale goes on and on.\n").getBytes("UTF-8"));
            }
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FileBrowserManager.create(host).open(book);
        // The file browser records the reader's intent on the host, and that intent is used to
        // build the reader.
        reader = Robolectric.buildActivity(TextViewerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Speech needs a laid-out page with lines, so the test waits until the first page has
        // some.
        TextDraw draw = TextReaderJobTest.findDraw(reader.getWindow().getDecorView());
        ProgramSteps.waitFor(() -> draw.getCurrentPage() != null && draw.getCurrentPage().hasLines());
        ShadowTextToSpeech.addVoice(new Voice("en-us-1", Locale.US, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null));
        // The shared engine kept in TtsInitializer's static field is brought up before Listen,
        // together with the voice added just above.
        engineUp(ReflectionHelpers.getStaticField(TtsInitializer.class, "engine"));

        ReaderMenuJobTest.tapMenu(reader, "Listen");
        // Listen makes a new engine, the latest one created, which also has to be answered before
        // it speaks.
        ShadowTextToSpeech tts = engineUp(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertTrue(tts.getLastSpokenText(), tts.getLastSpokenText().startsWith("Line 0 of the tale"));
        return tts;
    }

    @Test
    public void listenSpeaksThePageUntilTheSleepTimerEnds() throws Exception {
        // Two lines fit on one page.
        ShadowTextToSpeech tts = listen(2);
        assertTrue(reader.findViewById(R.id.layout_exit_read).isShown());
        assertEquals("50", text(reader, R.id.progress));

        // Faster: speech stops and the new speed is kept.
        ProgramSteps.tap(reader.findViewById(R.id.label_rapid));
        // One tap on faster raises the shown speed by 5, from 50 to 55.
        assertEquals("55", text(reader, R.id.progress));
        assertEquals(55, AppFlags.getSpeed());
        assertTrue(tts.isStopped());

        ProgramSteps.tap(reader.findViewById(R.id.ll_newTimer));
        ProgramSteps.tap(reader.findViewById(R.id.time_120));
        // After 599 s the engine is still up and one more second shuts it, so the timer chosen
        // here lasts exactly 600 s.
        assertEquals("10", text(reader, R.id.currentTime));
        ShadowLooper.idleMainLooper(599, TimeUnit.SECONDS);
        assertFalse(tts.isShutdown());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue("the sleep timer ends the listening", tts.isShutdown());
        assertFalse(reader.findViewById(R.id.layout_exit_read).isShown());
    }

    /** At a page's end the shown panel holds the speech; once it is closed, the next page is spoken. */
    @Test
    public void speechHeldByTheShownPanelGoesOnToTheNextPageWhenItCloses() throws Exception {
        // Sixty lines run past the first page, so a next page exists to be spoken.
        ShadowTextToSpeech tts = listen(60);
        String first = tts.getLastSpokenText();
        // The test plays the engine reporting that the first page's utterance has ended.
        tts.getUtteranceProgressListener().onStart("tts1");
        tts.getUtteranceProgressListener().onDone("tts1");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // With the panel shown, a second later nothing new has been spoken; the page's text is
        // still the last.
        assertEquals(first, tts.getLastSpokenText());

        // The back key closes the panel, which lets the held speech go on.
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ProgramSteps.waitFor(() -> !first.equals(tts.getLastSpokenText()));
        assertFalse(reader.findViewById(R.id.layout_exit_read).isShown());
        String[] firstLines = first.split("Line ");
        int last = Integer.parseInt(firstLines[firstLines.length - 1].split(" ")[0]);
        assertTrue(tts.getLastSpokenText(), tts.getLastSpokenText().startsWith("Line " + (last + 1) + " of"));
    }
}
