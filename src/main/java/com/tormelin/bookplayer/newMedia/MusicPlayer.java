/*
 * Plays an audio file through one MediaPlayer while the same file may still be downloading. load()
 * either binds an existing file or starts a FileDownloader thread and a monitor thread, and the
 * download's start callback binds the partial file. Each second the monitor pauses playback when
 * it nears the downloaded bytes and resumes it once enough has arrived. Seeks are deferred to
 * seekChecker, which maps time to a byte offset in proportion to duration and re-prepares the file
 * when the copy last prepared is too short. The download thread, the monitor thread and the
 * handler thread share the volatile size and seek fields. setSource must come before load.
 */
package com.tormelin.bookplayer.newMedia;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.AppConfig;
import com.tormelin.changdulib.util.IoUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.download.FileDownloader;
import com.tormelin.payment.LoopTask;
import com.tormelin.realvoice.RealVoice;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MusicPlayer extends BasePlayer implements
		MediaPlayer.OnErrorListener {
	/**
	 * This margin is 50 * 1024 = 51200 bytes, kept ahead of the playback or seek offset by
	 * seekChecker and the monitor.
	 */
	public static final int MIN_BUFFER_BYTES = 50 * 1024;
	public static final int NO_POSITION = -1;
	/**
	 * These hold the same values as STATE_PLAYING, STATE_PAUSED and STATE_LOADING, so state
	 * compares consistently with the inherited constants.
	 */
	private static final int PLAYING_STATE = 1;
	private static final int PAUSED_STATE = 2;
	private static final int LOADING_STATE = 3;
	public static final Boolean DEBUG = AppConfig.defaultFlag & true;
	static final String TAG = "MusicService";
	/**
	 * Pending seek in milliseconds, or NO_POSITION; the monitor thread reads it to skip its checks
	 * while a seek waits.
	 */
	private volatile int seekTarget;

	private MediaPlayer.OnCompletionListener completionListener;

	private String url = null;

	private String filePath = null;
	private FileDownloader.DownloadListener downloadListener = null;

	private FileDownloader downloader = null;

	private boolean downloading = false;

	/**
	 * Loop condition of downloadMonitor; it is cleared when the download finishes or aborts, and
	 * by clearState.
	 */
	private volatile boolean downloadActive = false;

	Handler handler;

	private volatile int duration = 0;

	private volatile long totalSize = 0;
	private boolean ready = false;

	private volatile long downloadedSize = 0;

	private RealVoice.VoiceListener voiceListener;

	/**
	 * Length of the file at the last prepare; seekChecker and the completion listener compare it
	 * with byte targets to decide on re-preparing.
	 */
	private volatile long localFileSize = 0;

	/**
	 * Millisecond position that restoreAndResume and playFileAt return to.
	 */
	private int savedPosition = 0;

	// 标识用户是否停止播放语音
	private volatile boolean userPaused = false;

	/**
	 * Keeps reposting itself every second while the player is not ready or no target is set. After
	 * it performs a seek it does not repost, so polling ends there or at cancelSeek.
	 */
	public Runnable seekChecker = new Runnable() {
		public void run() {
			if (!ready || NO_POSITION == seekTarget) {
				handler.postDelayed(this, 1000);
				return;
			}

			// 播放完成

			if (seekTarget >= duration) {
				// Clamps to one second before the end: with duration 300000, a target of 305000
				// becomes 299000.
				seekTarget = duration - 1000;
			}

			// 如果没有下载，直接定位
			if (!downloading) {
				player.seekTo(seekTarget);

				seekTarget = NO_POSITION;
				startPlaying();
				return;
			}

			// The product is long because totalSize is long; target 60000 of duration 300000 with
			// totalSize 6000000 gives 1200000 bytes.
			long seekToFileSize = (duration <= 0 ? 0 : seekTarget * totalSize
					/ duration);

			// 同时，还要判断当前下载的数据大小

			if (downloadedSize < seekToFileSize + MIN_BUFFER_BYTES) {
				// 如果要定位的播放内容没下载，需要停止播放，等待
				pausePlayback();
				// The target bytes plus 51200 are not yet downloaded; this pauses, shows loading
				// and retries in one second with seekTarget kept.
				notifyReady();
				handler.postDelayed(this, 1000);
				return;
			}

			// 如果需要定位的内容可播放范围小于要定位的内容文件，需要重新从原始文件开始
			if (localFileSize < seekToFileSize + MIN_BUFFER_BYTES) {
				// The bytes exist on disk but not in the file as prepared; this re-prepares at the
				// current position and the next tick performs the seek.
				reloadFromPosition();
				handler.postDelayed(this, 1000);
				return;
			}

			if (DEBUG)
				new StringBuilder().append("real seek  to....").append(seekTarget).append(",downloadSize:").append(
						downloadedSize).append(",totalSize:").append(totalSize).append(
						",seekToFileSize:").append(seekToFileSize).append(
						",lastPlayFileSize:").append(localFileSize);
		

			player.seekTo(seekTarget);
			seekTarget = NO_POSITION;
			startPlaying();

		}
	};

	/**
	 * This cancels any active seek operations
	 */
	private void cancelSeek() {
		// Removing the callback also ends the checker's one-second polling.
		handler.removeCallbacks(seekChecker);
		this.seekTarget = NO_POSITION;
	}

	/**
	 * Posts a delayed message that invokes the seek checker
	 */
	private void scheduleSeek() {
		// Removing first leaves at most one pending checker, so repeated seeks within a second
		// restart the delay.
		handler.removeCallbacks(seekChecker);
		handler.postDelayed(seekChecker, 1000);
	}

	/**
	 * Runs on its own thread while downloadActive holds and checks once a second; player actions
	 * are posted to the handler rather than run on this thread.
	 */
	private LoopTask downloadMonitor = new LoopTask() {
		@Override
		public void run() {
			while (downloadActive) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// Restores the interrupt flag; the loop still continues while downloadActive
					// is true.
					Thread.currentThread().interrupt();
				}

				// 如果临时文件已下载完全,跳过检查
				if (downloadedSize != 0 && totalSize != 0
						&& downloadedSize >= totalSize) {
					continue;
				}

				// A pending seek does its own buffering checks in seekChecker.
				if (-1 != seekTarget) {
					continue;
				}

				if (state != PLAYING_STATE && state != PAUSED_STATE) {
					continue;
				}

				// 如果下载过的数据不足以播放,那么停止
				long playedToSize = (long) (1.0f * player.getCurrentPosition()
						* totalSize / duration);

				// playedToSize is the byte offset of the current position: 120000 of 300000 ms
				// with totalSize 6000000 gives 2400000.
				if (state == PLAYING_STATE) {
					// 需要判断剩余未播放的全部下载,才停止

					if (localFileSize < totalSize) {
						// Pauses when playback comes within 51200 bytes of the downloaded end, but
						// only while the prepared file is shorter than the whole.
						if (playedToSize + MIN_BUFFER_BYTES >= downloadedSize) {
							handler.post(new Runnable() {
								public void run() {
									pausePlayback();
									notifyReady();
								}
							});
						}
					}

				} else if (state == PAUSED_STATE) {
					// A pause the user asked for is never lifted by the monitor.
					if (userPaused) {
						continue;
					}
					// Resumes once more than 51200 bytes are buffered past the position;
					// userPaused is checked again on the handler because it may change after
					// posting.
					if (downloadedSize - MIN_BUFFER_BYTES > playedToSize) {
						handler.post(new Runnable() {
							public void run() {
								if (!userPaused) {
									restoreAndResume();
								}
							}
						});
					}
				}

			}
		}

	};

	private void configurePlayer() {
		player.setWakeMode(ApplicationInit.appContext, PowerManager.PARTIAL_WAKE_LOCK);
		player.setOnErrorListener(this);
		// 不循环
		player.setLooping(false);
		player.setOnCompletionListener(completionListener);
	}

	private MediaPlayer player;

	public MusicPlayer(Context context) {
		super(context);

		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		duration = 0;
		// The Handler binds to the looper of the thread that builds the player; messages 1, 2 and
		// 3 become onLoading, onStopped and onStart of voiceListener.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					if (voiceListener != null) {
						voiceListener.onLoading();
					}
					break;
				case 2:
					if (voiceListener != null) {
						voiceListener.onStopped();
					}
					break;
				case 3:
					if (voiceListener != null) {
						voiceListener.onStart();
					}
					break;

				}

			}
		};
	}

	/**
	 * Starts only when not already playing, so repeated calls send no duplicate start notice.
	 */
	private void startPlaying() {
		if (state != PLAYING_STATE) {
			player.start();
			state = PLAYING_STATE;
			notifyStarted();
		}
	}

	private void notifyReady() {
		handler.sendEmptyMessage(1);

	}

	private void notifyStopped() {
		handler.sendEmptyMessage(2);

	}

	private void notifyStarted() {
		handler.sendEmptyMessage(3);

	}

	/**
	 * Saves the position before pausing so restoreAndResume can return to it; it does nothing
	 * while loading or paused.
	 */
	private void pausePlayback() {
		if (state == LOADING_STATE)
			return;

		if (state == PAUSED_STATE)
			return;

		savedPosition = player.getCurrentPosition();
		player.pause();
		state = PAUSED_STATE;

	}

	/**
	 * playFileAt sets ready only when prepare succeeds, so an unready result is reported as an
	 * error with an empty message.
	 */
	private void bindFile(String path, int position) {
		if (DEBUG)
			new StringBuilder().append("绑定文件:").append(path).append(" ,position:").append(position);
		this.filePath = path;
		playFileAt(position);
		if (ready) {
			notifyEvent(StatusCodes.CODE_PREPARED);
		} else {
			handler.post(new Runnable() {
				public void run() {
					if (voiceListener != null) {
						voiceListener.onError("");
					}
				}
			});
		}
	}

	/**
	 * Only a playing player is stopped and marked STOPPED; errors from reset are swallowed.
	 */
	private void resetPlayer() {
		ready = false;
		if (state == PLAYING_STATE) {
			player.stop();
			state = STATE_STOPPED;
		}

		try {
			player.reset();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void resumePlayer() {
		player.start();
		state = PLAYING_STATE;
	}

	private void stopPlayer() {
		if (state == LOADING_STATE)
			return;
		if (state == STATE_STOPPED)
			return;

		player.stop();
		state = STATE_STOPPED;

	}

	private void restoreAndResume() {

		if (state == LOADING_STATE)
			return;
		if (state == PLAYING_STATE)
			return;
		player.seekTo(savedPosition);
		resumePlayer();
		notifyStarted();
	}

	public String getUrl() {
		return url;
	}

	public void rewind() {
		if (!ready)
			return;
		int position = player.getCurrentPosition();
		// Steps back 10 s, or halves a shorter position: 25000 becomes 15000, 8000 becomes 4000.
		seekTarget = position > 10 * 1000 ? position - 10 * 1000
				: position / 2;
		scheduleSeek();
	}

	/**
	 * @return the downloadSize
	 */
	public long getDownloadedSize() {
		return downloadedSize;
	}

	/**
	 * Returns without action on an empty url, and while ready with a seek pending. An existing
	 * file is bound at once; otherwise the download and monitor threads start only when no
	 * downloader exists, so a repeated load starts no second download.
	 */
	public void load() {

		if (StringUtil.isEmpty(url)) {
			return;
		}

		if (ready) {
			if (seekTarget != NO_POSITION) {
				return;

			}
		}

		userPaused = false;

		notifyReady();

		// 如果文件已经存在，那么直接播放
		File tempFile = new File(filePath);
		if (!tempFile.exists()) {
			downloading = true;
		} else {
			downloading = false;
			downloadActive = false;
			downloader = null;
		}

		// 否则，开始下载
		// 如果没有下载过,那么,先下载一点，否则不下载
		if (downloading) {
			downloading = true;
			downloadActive = true;

			if (downloadListener == null) {
				downloadListener = new FileDownloader.DownloadListener() {

					public void onProgress(long downloadSize) {
						downloadedSize = downloadSize;
					}

					public void onStarted(String tempFileName, long totalSize) {
						if (DEBUG)
							new StringBuilder().append("  downloadingg:").append(tempFileName)
									.append(",fileSize:").append(totalSize);

						MusicPlayer.this.totalSize = totalSize;

						// Binds the partial file from the start once the total size is known.
						bindFile(tempFileName, 0);
					}

					public void onFinished(String tempFileName) {
						if (DEBUG)
							new StringBuilder().append("finish downloadingg:").append(tempFileName).append(
									",playState:").append(state);

						// The finished file is re-prepared at the current position, so the whole
						// length becomes playable.
						downloading = false;
						downloadedSize = totalSize;
						if (state == PLAYING_STATE) {
							pausePlayback();
						}
						savedPosition = player.getCurrentPosition();
						bindFile(tempFileName, savedPosition);
						downloader = null;
						downloadActive = false;

					}

					public void onAborted() {
						downloader = null;
						downloadActive = false;
					}

				};
			}

			if (null == downloader) {
				downloader = new FileDownloader(url, filePath);
				downloader.setListener(downloadListener);
				Thread downloadThread = new Thread(downloader);
				downloadThread.start();

				// 启动下载监视器
				new Thread(downloadMonitor).start();
			}
		}

		if (!downloading) {
			bindFile(filePath, 0);
		}

	}

	public int getPlayTime() {
		return duration;
	}

	public void resume() {
		if (!ready)
			return;

		userPaused = false;

		restoreAndResume();
	}

	public void seekTo(int position) {
		userPaused = false;

		this.seekTarget = position;
		scheduleSeek();
	}

	public void stop() {
		pausePlayback();
		state = STATE_STOPPED;
	}

	public void fastForward() {
		if (!ready)
			return;

		int position = player.getCurrentPosition();
		int duration = this.duration;
		// Jumps 10 s, or halfway to the end when that would pass it: position 295000 of duration
		// 300000 gives 297500.
		seekTarget = (position + 10 * 1000) >= duration ? position
				+ (duration - position) / 2 : position + 10 * 1000;
		scheduleSeek();
	}

	@Override
	public int getBufferedTime() {
		if (ready)
			return (int) (1.0f * downloadedSize / totalSize * duration);
		else
			return 0;
	}

	public int getCurrentPosition() {

		// A pending seek target is reported as the position, so progress shows the target before
		// the seek happens.
		if (seekTarget != NO_POSITION) {
			return seekTarget;
		}

		if (ready) {
			return player.getCurrentPosition();
		} else {
			return 0;
		}

	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		// Completion with a prepared file under 90 % of totalSize (5400000 of 6000000) means only
		// the partial data ran out, so the file is re-prepared at that position; otherwise the
		// caller's listener is told.
		completionListener = new MediaPlayer.OnCompletionListener() {

			public void onCompletion(MediaPlayer mp) {
				int currentPosition = mp.getCurrentPosition();
				if (AppConfig.defaultFlag)
					new StringBuilder().append("mp.").append(currentPosition).append(",mp.duration:").append(
							mp.getDuration());
				if (localFileSize < totalSize * 9L / 10) {
					resetPlayer();
					if (AppConfig.defaultFlag)
						new StringBuilder().append("playTime:").append(duration).append(",lastPlayFileSize:").append(
								localFileSize).append(",totalSize:").append(totalSize)
								.append(
										", seekToPosition:")
								.append(currentPosition);
					playFileAt(currentPosition);
				} else {
					listener.onCompletion(mp);
				}
			}
		};

		player.setOnCompletionListener(completionListener);
	}

	@Override
	public int getDuration() {
		return this.duration;
	}

	public void reloadFromStart() {
		playFileAt(0);
	}

	/**
	 * Prepares synchronously from the file's descriptor, records its length, and leaves state
	 * PAUSED. A position within the last second restarts from zero: with duration 300000, 299500
	 * becomes 0. Playback starts unless the user paused. Failures are swallowed, so ready stays
	 * false.
	 */
	public void playFileAt(int position) {
		if (TextUtils.isEmpty(filePath)) {
			return;
		}

		resetPlayer();
		FileInputStream fis = null;
		try {
			File _file = new File(filePath);
			localFileSize = _file.length();
			if (DEBUG)
				new StringBuilder().append("lastPlayFileSize:").append(localFileSize).append(",totalSize:").append(
						totalSize);
			fis = new FileInputStream(_file);
			player.setDataSource(fis.getFD());
			player.prepare();
			ready = true;
			state = PAUSED_STATE;
			duration = player.getDuration();
			if (position > duration - 1000) {
				position = 0;
			}

			player.seekTo(position);
			savedPosition = position;

			if (!userPaused) {
				resumePlayer();
				notifyStarted();
			}

			configurePlayer();

		} catch (IOException ioe) {
			// 播放失败时忽略
		} catch (Exception e) {
			// 播放失败时忽略
		} finally {
			IoUtil.closeQuietly(fis);
		}

	}

	@Override
	public boolean isDownloading() {
		return downloading;
	}

	/**
	 * Keeps the current position, then re-prepares the growing file there so the newly downloaded
	 * bytes become reachable.
	 */
	public void reloadFromPosition() {
		savedPosition = player.getCurrentPosition();
		ready = false;
		pausePlayback();

		stopPlayer();

		if (DEBUG)
			new StringBuilder().append("重新绑定临时文件").append(filePath).append(" ,position:").append(savedPosition);

		playFileAt(savedPosition);
	}

	/**
	 * After player.release this instance cannot play again.
	 */
	public void release(boolean releaseContext) {

		clearState();

		player.release();
		downloadListener = null;
		if (downloader != null) {
			downloader.cancel();
		}
		downloader = null;

		if (releaseContext)
			clearContext();
	}

	public void reset() {

		resetPlayer();

	}

	/**
	 * Re-prepares at the failed position before reporting; returning false lets MediaPlayer also
	 * call its completion listener.
	 */
	public boolean onError(MediaPlayer mediaPlayer, int errorCode, int extra) {

		int position = player.getCurrentPosition();
		resetPlayer();
		playFileAt(position);
		voiceListener.onError("errorCode:" + errorCode);

		return false;
	}

	public void pause() {
		if (!ready)
			return;

		userPaused = true;
		pausePlayback();
	}

	/**
	 * State is cleared only when the url changes, so setting the same url again keeps download
	 * progress.
	 */
	public void setSource(String url, String tempFileName) {

		if (!url.equals(this.url)) {
			clearState();
		}

		this.url = url;
		this.filePath = tempFileName;
		if (StringUtil.isEmpty(url)) {
			voiceListener.onError("");
		}

	}

	/**
	 * Cancels the seek, stops playback and the download, and zeroes all sizes and positions;
	 * filePath becomes null until setSource supplies one.
	 */
	public void clearState() {
		cancelSeek();
		stop();
		stopPlayer();
		if (downloader != null) {
			downloader.cancel();
		}
		downloader = null;
		downloadActive = false;
		downloadListener = null;

		downloadedSize = 0;

		totalSize = 0;

		duration = 0;

		savedPosition = 0;

		ready = false;

		filePath = null;

		userPaused = false;

	}

	public void setVoiceListener(RealVoice.VoiceListener voiceListener) {
		this.voiceListener = voiceListener;
	}

}
