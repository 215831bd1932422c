/*
 * Measures reading time while a page is active and reports it as stat events. start arms the
 * tracker, and resume stamps a start time and schedules a report every minute on a Handler. pause
 * cancels the schedule and reports the time so far, and reset disarms everything. reportDuration
 * sends the elapsed span since lastStart and advances lastStart. If the send fails, restoreStart
 * rolls lastStart back so the lost span is counted in the next report.
 */
package com.tormelin.bookread.text;

import android.os.Handler;
import android.os.SystemClock;

import com.tormelin.AppConfig;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.mainutil.tutil.ReadStatReporter;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;

import java.util.HashMap;

public class ReadTimeTracker {

	private static final int MSG_TICK = 444;
	/**
	 * One tick per minute while resumed; each tick reports the span accumulated since the last
	 * successful advance of lastStart.
	 */
	private static final long TICK_INTERVAL = 60 * 1000;
	/**
	 * Twelve hours in milliseconds (43,200,000). Longer spans are treated as invalid and not sent.
	 */
	public static final long MAX_SPAN = 12 * 60 * 60 * 1000;
	/**
	 * Elapsed-realtime stamp of the start of the span still to be reported; 0 means no span is
	 * being measured.
	 */
	private long lastStart = 0;
	private boolean running = false;
	private String bookId;
	private String pageId;
	private Handler tickHandler;

	public ReadTimeTracker(String bookId, String pageId) {
		this.bookId = bookId;
		this.pageId = pageId;
		// Created with the no-argument constructor, so it is bound to the Looper of the thread
		// that constructs the tracker, and ticks run there.
		tickHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (msg.what == MSG_TICK) {
					reportDuration();
					// 准备下次发送
					tickHandler.sendEmptyMessageDelayed(MSG_TICK,
							TICK_INTERVAL);
				}
			};
		};
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Sends a TYPE_6 stat for the given ids immediately; it does not touch the timing state.
	 */
	public void reportEvent(String bookId, String pageId) {
		ReadStatReporter.report(bookId, ReadStatReporter.TYPE_6,
				ReadStatReporter.STATUS_0, pageId, null, null, null, null);
	}

	/**
	 * 重置
	 */
	public void reset() {
		tickHandler.removeMessages(MSG_TICK);
		running = false;
		lastStart = 0;
	}

	/**
	 * 开始记时
	 */
	public void start() {
		// 做好计时准备
		lastStart = 0;
		running = true;
	}

	/**
	 * 恢复计时
	 */
	public void resume() {
		// Removing any pending tick first keeps at most one tick scheduled when resume is called
		// repeatedly.
		tickHandler.removeMessages(MSG_TICK);
		if (isRunning()) {
			// elapsedRealtime keeps counting through deep sleep and is not affected by wall-clock
			// changes.
			lastStart = SystemClock.elapsedRealtime();
			tickHandler.sendEmptyMessageDelayed(MSG_TICK, TICK_INTERVAL);
		}
	}

	/**
	 * 暂停计时并上报
	 */
	public void pause() {
		tickHandler.removeMessages(MSG_TICK);
		if (isRunning()) {
			// lastStart is left at the report time. The next resume overwrites it, so the paused
			// interval is never reported.
			reportDuration();
		}
	}

	/**
	 * 上报本次阅读时长
	 */
	public void reportDuration() {
		if (lastStart == 0) { // 必须经过resume才会开始计时
			return;
		}
		final long currentTime = SystemClock.elapsedRealtime();
		long span = currentTime - lastStart;
		// Example: lastStart 10,000 and now 70,000 give span 60,000, so TimeSpan 60 is sent and
		// lastStart becomes 70,000. A 500 ms span is skipped without moving lastStart, so it folds
		// into the next report.
		if (span >= 1000 && span <= MAX_SPAN) { // 超过MAX_SPAN或不足1秒的，都作为无效数据
			HashMap<String, Object> other = new HashMap<String, Object>();
			other.put("TimeSpan", span / 1000);
			// Captures the span's bounds so a failed send can restore them later, even if
			// lastStart has changed by then.
			final long reportStart = lastStart;
			lastStart = currentTime;
			ReadStatReporter.sendStat(bookId, ReadStatReporter.TYPE_7,
					ReadStatReporter.STATUS_0, pageId, null, null, null, other,
					new DataListener<ProtocolData.BaseResponse>() {

				@Override
				public void onPulled(int requestId,
						ProtocolData.BaseResponse response,
						LoadOptions loadOptions) {
					if (BaseNdData.RESULT_SUCCSSED != response.resultState) {
						// After a failed send, the next report covers this span again.
						restoreStart(reportStart, currentTime);
					}
				}

				@Override
				public void onException(int requestId, int resultCode, LoadOptions loadOptions, Throwable exception) {
					DataListenerHelper.dispatchException(
							this, requestId, resultCode, loadOptions, exception);
				}

				@Override
				public void onError(int requestId, int resultCode, LoadOptions loadOptions) {
					restoreStart(reportStart, currentTime);
				}
			});
		} else {
			if (AppConfig.defaultFlag) {
				LogUtil.d("time not valid:" + span);
			}
		}
	}

	private void restoreStart(long reportStart, long reportEnd) {
		// Rolls back only if no newer report has moved lastStart since this one. Otherwise
		// restoring would re-count a span already sent, or undo a later start from resume.
		if (lastStart == reportEnd) {
			lastStart = reportStart;
		}
	}
}
