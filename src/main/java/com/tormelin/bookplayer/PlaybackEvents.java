package com.tormelin.bookplayer;

/** Events of a player: reset, and typed event codes (see TtsPlayerBase.EventCode). */
public class PlaybackEvents {

    public interface PlayerListener {
        void onReset();

        void onEvent(int event);
    }
}
