/*
 * Defines a player base whose playback methods do nothing and whose getters return fixed defaults,
 * so a subclass overrides only what it supports. It keeps the state, context, flags and listener
 * that subclasses share. Nested StatusCodes packs an event kind and a status into one int.
 */
package com.tormelin.bookplayer.newMedia;

import android.content.Context;
import android.media.MediaPlayer;

import com.tormelin.bookplayer.PlaybackEvents;

public class BasePlayer {
	/**
	 * Each code keeps a kind in bits 8 to 15 and a status in bits 0 to 7; for example CODE_ERROR
	 * 0x0202 gives getHighByte 2 and getLowByte 2.
	 */
	public static class StatusCodes {
		public static final int MASK_LOW_BYTE = 0x000000FF;
		public static final int MASK_HIGH_BYTE = 0x0000FF00;
		public static final int SHIFT_BITS = 8;
		public static final int CODE_BASE = 0x0100;
		public static final int STATUS_NONE = 0;
		public static final int STATUS_OK = 1;
		public static final int STATUS_FAILED = 2;
		public static final int STATUS_RETRY = 3;

		public static final int CODE_PREPARED = 0x0102;
		public static final int CODE_ERROR = 0x0202;
		public static final int CODE_DONE = 0x0302;

		public static final int getHighByte(final int code) {
			return (code & MASK_HIGH_BYTE) >> SHIFT_BITS;
		}

		public static final int getLowByte(final int code) {
			return code & MASK_LOW_BYTE;
		}
	}
	
	public static final int STATE_STOPPED = 0;
	public static final int STATE_PLAYING = 1;
	public static final int STATE_PAUSED = 2;
	public static final int STATE_LOADING = 3;
	public static final int STATE_ERROR = 4;
	
	protected Context context;

	/**
	 * A new player reports STATE_LOADING until a subclass assigns another state.
	 */
	protected int state = STATE_LOADING;
	protected boolean started = false;
	protected boolean autoPlay = true;
	
	protected PlaybackEvents.PlayerListener listener;

	public BasePlayer(Context context) {
		this.context = context;
	}

	public int getState() {
		return state;
	}

	/**
	 * With no listener set, the event is dropped.
	 */
	protected void notifyEvent(int e) {
		if (listener != null)
			listener.onEvent(e);
	}

	protected void clearContext() {
		context = null;
	}

	public void setAutoPlay(boolean isAuto) {
		autoPlay = isAuto;
	}

	/**
	 * This is how to subscribe to events given by the player
	 */
	public void setListener(PlaybackEvents.PlayerListener l) {
		listener = l;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * The playback methods and getters below are defaults for a player that plays nothing: they do
	 * nothing, or report zero, not downloading, and seekable.
	 */
	public void load() {
	}

	public void release(boolean releaseContext) {
	}

	public void rewind() {
	}

	public void pause() {
	}

	public void stop() {
	}

	public void resume() {
	}

	public void fastForward() {
	}

	public void seekTo(int time) {
	}
	
	public int getBufferedTime() {
		return 0;
	}

	public int getCurrentPosition() {
		return 0;
	}
	
	public int getDuration() {
		return 0;
	}
	
	public int getBufferPercent() {
		return 0;
	}
	
	public int getMaxVolume() {
		return 0;
	}
	
	public boolean canSeek() {
		return true;
	}
	
	public boolean isDownloading() {
		return false;
	}
	
	public void setBufferSize(int buffer){
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {}

	public void setVolume(int volume) {}

	public void setSpeed(int speed){}

}
