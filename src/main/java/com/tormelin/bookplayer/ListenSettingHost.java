package com.tormelin.bookplayer;

/** The listen panel as the player's events reach it. */
public interface ListenSettingHost {
    /** Brings the reader in line with the player's state. */
    void syncReaderState();

    /** Resets the panel's controls after the player was reset. */
    void resetUi();
}
