package com.tormelin.bookplayer;

/** The reader screen as the listen panel drives it. */
public interface ReaderControl {
    void onListenStarted(int position);

    void onListenStopped();

    void onListenExit();

    void onMusicActive();

    /** Redraws the reader's status (toolbar, listen button). */
    void refreshStatus();

    /** Moves the reader to a fraction (0..1) of the book. */
    void seekTo(float fraction);

    void setMuted(boolean muted);

    /** Brings the reader in line with the player's state. */
    void updateState();
}
