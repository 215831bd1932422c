/*
 * Creates one TextToSpeech engine on the application context. When the engine reports success, its
 * offline voices are copied into a shared list, which callers read as a snapshot.
 */
package com.tormelin.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Starts the device's text-to-speech engine once and lists its installed voices. */
public class TtsInitializer {
    /**
     * The list is filled in the engine's init callback, after init returns, so it may be empty or
     * partly filled when first read.
     */
    private static final List<TtsVoice> voices = Collections.synchronizedList(new ArrayList<TtsVoice>());
    private static TextToSpeech engine;

    public static synchronized void init(Context context) {
        // A second init does nothing, even if the first engine failed to start, since engine stays
        // set.
        if (engine != null) {
            return;
        }
        engine = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.SUCCESS) {
                    return;
                }
                try {
                    for (Voice v : engine.getVoices()) {
                        if (!v.isNetworkConnectionRequired()) {
                            voices.add(new TtsVoice(v.getName(), v.getLocale()));
                        }
                    }
                } catch (RuntimeException e) {
                    // If listing the voices throws, a voice named default with the device locale
                    // is added, and any voices added before the failure stay.
                    voices.add(new TtsVoice("default", java.util.Locale.getDefault()));
                }
            }
        });
    }

    public static List<TtsVoice> getVoices() {
        // A copy, so callers can iterate while the callback may still be adding.
        return new ArrayList<TtsVoice>(voices);
    }

    public static int getVoiceCount() {
        return voices.size();
    }
}
