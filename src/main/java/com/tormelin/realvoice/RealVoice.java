/*
 * Holds no state. It serves only as the enclosing class of VoiceListener and its four callbacks.
 */
package com.tormelin.realvoice;

/** Voice book playback events. */
public class RealVoice {

    public interface VoiceListener {
        void onLoading();

        void onStart();

        void onStopped();

        void onError(String message);
    }
}
