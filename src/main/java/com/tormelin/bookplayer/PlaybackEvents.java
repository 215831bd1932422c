package com.tormelin.bookplayer;

public class PlaybackEvents {
    public interface PlayerListener {
    }
}
