package com.tormelin.tts;

/** A failure of the speech engine: its error code and what went wrong. */
public class TtsError {
    public final int code;
    public final String message;

    public TtsError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "TtsError " + code + ": " + message;
    }
}
