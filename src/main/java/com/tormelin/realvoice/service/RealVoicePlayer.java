/*
 * Declares the control surface of a chapter-based player: playback commands, seeking and speed,
 * the current book, playlist and chapter, sleep timer, volume, cache and persistence, and handling
 * of incoming intents. PlayerServiceConnection hands an implementation of this interface to
 * callers by casting the bound service's binder to it. Callers register a PlayerListener through
 * addListener to receive the nested callbacks.
 */
package com.tormelin.realvoice.service;

import android.content.Intent;

import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.realvoice.RealVoiceActivity;
import com.tormelin.realvoice.RealVoiceSettings;

public interface RealVoicePlayer {
    void reset();
    void start();
    void stop();
    void pause();
    void next();
    void previous();
    void prepare();
    void release();

    int getCurrentIndex();
    void getPosition();
    void seekTo(int msec);
    boolean isPlaying();

    String getBookId();
    Playlist getPlaylist();
    Chapter getBookInfo();
    String getChapterId();

    void setSpeed(int speed);
    void setSleepTimer(int minute);

    void clearCache();
    void save();
    void addListener(PlayerListener listener);
    void loadChapterInfo(ProtocolData.Response_1009_PandaChapterInfoForBinary responsePandaChapterInfoForBinary);
    void toggleState();
    void handleIntent(Intent intent);

    void setVolume(int volume);

    /**
     * Callback set for objects registered through addListener, covering preparation, completion
     * and errors, progress, play state, book and chapter loading, page changes, menu actions,
     * download status, setting changes, title changes and plain messages.
     */
    interface PlayerListener {
        void onPrepared();
        void onCompletion();
        void onError(int error);
        void onProgressUpdate(int pos, int duration);
        void onBookChanged(Playlist playlist, Chapter chapter);
        void onChapterLoaded(Chapter chapter);
        void onPlayStateChanged(boolean isPlaying, boolean available);
        void onStartPlay();
        void onStopPlay();
        void onPageChanged(int currentIndex);
        void onChapterSwitched(Chapter chapter);
        void onFinish();

        void onMenuAction(RealVoiceActivity.MenuAction action);

        void onDownloadStatus(BookshelfManager.BookShelfItem bookshelfItem);

        void onSettingChanged(RealVoiceSettings.SettingItem settingItem);

        void onTitleChanged(String title);

        void onBookLoaded(Playlist playlist, Chapter chapter);

        void onMessage(String message);
    }

}
