package com.tormelin.tts;

/** Told when the text given to the speech engine has been spoken. */
public interface TtsCallback {
    void onCompleted();
}
