/*
 * Runs a one-second countdown in an AsyncTask on ThreadPools.executor. It reports each remaining
 * second to a CountdownListener through the task's progress callbacks and calls onComplete when it
 * reaches zero. Only one task is held, so starting a new countdown cancels the previous one.
 */
package com.tormelin.pay;

import android.os.AsyncTask;

import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.libutil.ThreadPools;

public class CountdownTask {
    AsyncTask<Void, Long, Void> task;

    public void cancelCountdown() {
        if (null != task) {
            try {
                task.cancel(true);
            } catch (Throwable e) {
                LogUtil.d(e);
            }

            task = null;
        }
    }

    public void startCountdown(final long time, CountdownListener listener) {
        // Negative times count as zero, which skips the loop so completion follows at once.
        final long count = Math.max(time, 0);

        cancelCountdown();

        task = new AsyncTask<Void, Long, Void>() {

            long t = count;

            @Override
            protected Void doInBackground(Void[] params) {

                // For time 3 the listener sees onTick(3) from onPreExecute, then 3, 2 and 1 one
                // second apart, and onComplete about three seconds after the start.
                while (t > 0) {
                    publishProgress(t);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Restores the interrupt flag cleared when cancel(true) interrupted the
                        // sleep; the isCancelled check below then ends the loop.
                        Thread.currentThread().interrupt();
                    }

                    if (isCancelled()) {
                        return null;
                    }

                    if (--t <= 0) {
                        break;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // A cancelled countdown never reports completion.
                if (isCancelled()) {
                    return;
                }

                if (null != listener) {
                    listener.onComplete();
                }
            }

            @Override
            protected void onProgressUpdate(Long[] values) {
                super.onProgressUpdate(values);

                if (isCancelled()) {
                    return;
                }

                long tt = values[0];

                if (null != listener) {
                    listener.onTick(tt);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                if (null != listener) {
                    // Reports the time as passed in, before any background work starts.
                    listener.onTick(time);
                }
            }
        };

        task.executeOnExecutor(ThreadPools.executor, new Void[0]);
    }

    public interface CountdownListener {
        void onTick(long seconds);

        void onComplete();
    }
}
