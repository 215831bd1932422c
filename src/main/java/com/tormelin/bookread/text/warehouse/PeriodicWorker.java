/*
 * A thread that calls doWork, then sleeps ten minutes, and repeats until requestStop is called;
 * doWork does nothing here, so subclasses supply the work.
 */
package com.tormelin.bookread.text.warehouse;

public class PeriodicWorker extends Thread {

	private static final long INTERVAL_MS = 10 * 60 * 1000;
	private volatile boolean stopRequested = false;

	protected boolean isStopRequested() {
		return stopRequested;
	}

	public void requestStop() {
		this.stopRequested = true;
		// Interrupting cuts a sleep short, so the loop sees the stop flag at once instead of after
		// up to ten minutes.
		this.interrupt();
	}

	@Override
	public void run() {
		while (!isStopRequested()) {
			doWork();
			if (isStopRequested()) {
				break;
			}
			try {
				Thread.sleep(INTERVAL_MS);
			} catch (InterruptedException e) {
				// 睡眠被中断后回到循环，重新检查终止请求
			}
		}
	}

	protected void doWork() {
	}
}
