package com.tormelin.tts;

/** Told how speaking the text given to the speech engine goes. */
public interface TtsCallback {
    /** The engine is about to speak chars start..end of the text block index. */
    void onSpeakRange(int index, int start, int end);

    void onPaused();

    void onSpeakText(int chapterIndex, int textBlockIndex, int textIndex, String text);

    void onSynthesized();

    void onSpeakStart();

    /** All the text given has been spoken. */
    void onCompleted();

    void onError(TtsError error);
}
