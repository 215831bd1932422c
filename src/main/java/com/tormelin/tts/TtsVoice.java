/*
 * Holds a voice name and its locale, fixed at construction, as TtsInitializer builds them from the
 * engine's voices or its default fallback.
 */
package com.tormelin.tts;

import java.util.Locale;

/** A voice of the device's text-to-speech engine. */
public class TtsVoice {
    private final String name;
    private final Locale locale;

    public TtsVoice(String name, Locale locale) {
        this.name = name;
        this.locale = locale;
    }

    public String getName() {
        return name;
    }

    public Locale getLocale() {
        return locale;
    }
}
