/*
 * Drives Android's TextToSpeech over the text of a TtsTextSpan. play speaks from char 0; pause
 * stops the engine and keeps the last reported char; resume speaks again from there. Engine
 * callbacks are re-posted to a main-thread handler, so state changes and TtsCallback calls happen
 * on one thread. A play requested before the engine has initialised is held as pending and started
 * in onEngineInit. The panel listener gets a PanelState listing the voice and its offline speakers
 * when the voice changes or the engine becomes ready.
 */
package com.tormelin.bookplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import com.tormelin.tts.TtsCallback;
import com.tormelin.tts.TtsError;
import com.tormelin.tts.TtsVoice;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the attached {@link TtsTextSpan} aloud with the device's speech engine. Pausing remembers
 * the last spoken char, resuming speaks on from there. Callbacks reach the {@link TtsCallback} on
 * the main thread, with char ranges relative to the whole span text. When the text is spoken (or
 * there is none) the player stays preparing and reports completion, so the next text can follow.
 */
public class TtsPlayer extends TtsPlayerBase {

    public interface PanelListener {
        void onPanelStateChanged(PanelState state);
    }

    /** What the listen panel shows: the voice, its speakers and which rows are on. */
    public static class PanelState {
        public int voiceType;
        public String voiceCode;
        public boolean speakerEnabled;
        public List<SpeakerItem> speakers;
        public boolean showMoreSpeaker;
        public boolean showSpeed;
        public boolean showOfflineSetting;
    }

    /** An engine voice of the current language; key is its engine name. */
    public static class SpeakerItem {
        public final String key;
        public final String name;

        public SpeakerItem(String key, String name) {
            this.key = key;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextToSpeech engine;
    private boolean engineReady;
    /**
     * Set when speakFrom runs before the engine is ready, so that onEngineInit then speaks from
     * startOffset. pause and stop clear it.
     */
    private boolean pendingPlay;
    private TtsCallback callback;
    private PanelListener panelListener;
    private TtsTextSpan span;
    private TtsVoice voice;
    private SpeakerItem speaker;
    private boolean autoResume;
    /**
     * Incremented by each play. It tags the utterance id and the block index given to the
     * callback, so each attached text counts as a new block.
     */
    private int blockIndex;
    /**
     * Offset in the span text where the current utterance begins. The engine reports its ranges
     * relative to this point.
     */
    private int startOffset;
    /**
     * Start of the last range the engine reported, as an offset into the whole span text. resume
     * speaks from here.
     */
    private int spokenOffset;

    public TtsPlayer(Context context) {
        this.context = context;
        // The init status is posted to the main handler, so onEngineInit runs on the same thread
        // as the other state changes.
        engine = new TextToSpeech(context.getApplicationContext(), status -> handler.post(() -> onEngineInit(status)));
    }

    private void onEngineInit(int status) {
        // release sets the engine to null, so an init result that arrives after release is
        // ignored.
        if (engine == null) {
            return;
        }
        if (status != TextToSpeech.SUCCESS) {
            notifyError(status, "engine init failed");
            return;
        }
        engineReady = true;
        engine.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String id) {
                handler.post(() -> {
                    setState(STATE_SPEAKING);
                    if (callback != null) {
                        callback.onSpeakStart();
                    }
                });
            }

            @Override
            public void onRangeStart(String id, final int start, final int end, int frame) {
                handler.post(() -> {
                    // Example: an utterance begun at char 120 that reports range 5..9 becomes
                    // 125..129 in span coordinates.
                    spokenOffset = startOffset + start;
                    if (callback != null) {
                        callback.onSpeakRange(blockIndex, startOffset + start, startOffset + end);
                    }
                });
            }

            @Override
            public void onDone(String id) {
                handler.post(() -> {
                    // Only a running utterance completes. If pause or stop already changed the
                    // state, a late onDone neither switches back to preparing nor reports
                    // completion.
                    if (getState() != STATE_SPEAKING) {
                        return;
                    }
                    setState(STATE_PREPARING);
                    if (callback != null) {
                        callback.onCompleted();
                    }
                });
            }

            @Override
            public void onError(String id) {
                handler.post(() -> notifyError(-1, "speak failed"));
            }
        });
        // Voice, speaker and rate chosen before init were only stored in fields, because
        // applyVoice returns early until the engine is ready. They take effect here.
        applyVoice();
        refreshSpeakers();
        if (pendingPlay) {
            pendingPlay = false;
            speakFrom(startOffset);
        }
    }

    private void notifyError(int code, String message) {
        setState(STATE_STOPPED);
        if (callback != null) {
            callback.onError(new TtsError(code, message));
        }
    }

    private void applyVoice() {
        if (!engineReady) {
            return;
        }
        if (voice != null) {
            engine.setLanguage(voice.getLocale());
        }
        if (speaker != null) {
            for (Voice v : engine.getVoices()) {
                if (v.getName().equals(speaker.key)) {
                    engine.setVoice(v);
                }
            }
        }
        // Speed 0..100 maps to rate 0.5..1.5; the default 50 gives 1.0.
        engine.setSpeechRate(0.5f + AppFlags.getSpeed() / 100f);
    }

    private void speakFrom(int offset) {
        String text = span == null ? null : span.getText();
        // An offset at or past the end, say 300 on a 300-char text, is handled like a finished
        // text.
        if (text == null || offset >= text.length()) {
            // Between pages: the listener attaches the next text and plays again.
            setState(STATE_PREPARING);
            if (callback != null) {
                callback.onCompleted();
            }
            return;
        }
        if (!engineReady) {
            startOffset = offset;
            pendingPlay = true;
            setState(STATE_PREPARING);
            return;
        }
        startOffset = offset;
        spokenOffset = offset;
        setState(STATE_PREPARING);
        if (callback != null) {
            callback.onSpeakText(0, blockIndex, offset, text.substring(offset));
        }
        // QUEUE_FLUSH drops anything the engine is still saying, so only this utterance runs.
        engine.speak(text.substring(offset), TextToSpeech.QUEUE_FLUSH, null, "tts" + blockIndex);
    }

    /** Speaks the span from its start. */
    @Override
    public void play() {
        blockIndex++;
        speakFrom(0);
    }

    @Override
    public void pause() {
        // Stopped or already paused players are left alone. Clearing pendingPlay keeps an engine
        // that is still initialising from starting to speak.
        if (getState() == STATE_SPEAKING || getState() == STATE_PREPARING) {
            pendingPlay = false;
            setState(STATE_PAUSED);
            if (engineReady) {
                engine.stop();
            }
            if (callback != null) {
                callback.onPaused();
            }
        }
    }

    @Override
    public void resume() {
        if (getState() == STATE_PAUSED) {
            // The word cut off by the pause is spoken again. If no range was reported, speech
            // restarts where the utterance began.
            speakFrom(spokenOffset);
        }
    }

    @Override
    public void stop() {
        pendingPlay = false;
        setState(STATE_STOPPED);
        if (engineReady) {
            engine.stop();
        }
    }

    @Override
    public void stopSpeaking() {
        int state = getState();
        stop();
        // Puts back the state that stop() overwrote, so the player keeps its state while the
        // engine is silent.
        setState(state);
    }

    @Override
    public void release(boolean notify) {
        stop();
        if (engine != null) {
            engine.shutdown();
            // Nothing recreates the engine afterwards, so a released player never reaches the
            // ready state again.
            engine = null;
        }
        engineReady = false;
        if (notify && stateListener != null) {
            stateListener.onReset();
        }
    }

    public void setTtsCallback(TtsCallback callback) {
        this.callback = callback;
    }

    public void setPanelListener(PanelListener listener) {
        panelListener = listener;
    }

    public TtsTextSpan getTextSpan() {
        return span;
    }

    public void setTextSpan(TtsTextSpan span) {
        this.span = span;
    }

    public TtsVoice getCurrentVoice() {
        return voice;
    }

    public void setVoice(TtsVoice voice) {
        this.voice = voice;
        // Speakers belong to one language, so the old choice is dropped and the speaker list
        // rebuilt.
        speaker = null;
        applyVoice();
        refreshSpeakers();
    }

    public void setSpeakerItem(SpeakerItem item) {
        speaker = item;
        applyVoice();
    }

    /** Speed 0..100 (50 normal). */
    public void setRate(int rate) {
        AppFlags.setSpeed(rate);
        applyVoice();
    }

    /** Whether playback goes on by itself after an interruption (timer, call). */
    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    /** Opens the system's speech settings to install or choose more voices. */
    public void openMoreSpeakers() {
        // NEW_TASK is set because the context may not be an activity. If no screen handles the
        // intent, the exception is only printed.
        Intent intent = new Intent("com.android.settings.TTS_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** Tells the panel the speakers of the current language. */
    public void refreshSpeakers() {
        if (panelListener == null) {
            return;
        }
        PanelState state = new PanelState();
        state.voiceCode = voice == null ? "" : voice.getName();
        state.speakers = new ArrayList<>();
        if (engineReady && voice != null) {
            try {
                for (Voice v : engine.getVoices()) {
                    // Only voices of the chosen locale that work without a network connection are
                    // offered.
                    if (v.getLocale().equals(voice.getLocale()) && !v.isNetworkConnectionRequired()) {
                        state.speakers.add(new SpeakerItem(v.getName(), v.getName()));
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        // With no matching voice, or an engine not yet ready, the speaker row is disabled.
        state.speakerEnabled = !state.speakers.isEmpty();
        state.showMoreSpeaker = true;
        state.showSpeed = true;
        panelListener.onPanelStateChanged(state);
    }
}
