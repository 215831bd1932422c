/*
 * Counts down to an end time on the elapsed-realtime clock, so changing the wall clock does not
 * shift it. start sets the end time and runs tick at once. tick redraws the text and reposts
 * itself until the time runs out, then shows 00:00:00 and calls the listener. Detaching removes
 * the pending tick, and attaching again resumes it while running is still true.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/** Shows the time left as HH:MM:SS, ticking every second, and reports when it reaches zero. */
public class CountdownView extends TextView {

    public interface OnCountdownEndListener {
        void onCountdownEnd(CountdownView countdownView);
    }

    private OnCountdownEndListener endListener;
    private long endTime;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = endTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                running = false;
                showTime(0);
                if (endListener != null) {
                    endListener.onCountdownEnd(CountdownView.this);
                }
                return;
            }
            showTime(left);
            // The next tick waits until the next whole-second boundary: with 2,300 ms left it
            // waits 300 ms, so the shown value drops from 3 to 2 seconds on time.
            postDelayed(this, left % 1000 == 0 ? 1000 : left % 1000);
        }
    };

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        endListener = listener;
    }

    /** Counts down {@code millis} from now. */
    public void start(long millis) {
        // Drops any pending tick so that a restart never leaves two loops posting.
        removeCallbacks(tick);
        endTime = SystemClock.elapsedRealtime() + millis;
        running = true;
        tick.run();
    }

    private void showTime(long millis) {
        // Rounds up, so 1 ms left still shows 00:00:01 and zero appears only at the end; 3,725,000
        // ms shows 01:02:05.
        long seconds = (millis + 999) / 1000;
        setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            removeCallbacks(tick);
            tick.run();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
