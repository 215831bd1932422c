package com.tormelin.zone;

import android.os.Handler;
import android.os.Looper;

import com.tormelin.database.DatabaseManager;
import com.tormelin.zone.personal.MessageMetaDBHelper;

/**
 * Watches the count of unread private messages and reports every change of it, checking once a
 * minute while started.
 */
public class CountWatcher {
    private static final long INTERVAL = 60 * 1000L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Callback callback;
    private int lastCount = -1;

    public interface Callback {
        void onCountChanged(int count);
    }

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            MessageMetaDBHelper db = DatabaseManager.getMessageHelper();
            int count;
            try {
                count = db.countNoRead();
            } finally {
                db.close();
            }
            if (count != lastCount && callback != null) {
                lastCount = count;
                callback.onCountChanged(count);
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    /** Starts watching; now checks at once, otherwise after the first interval. */
    public void start(boolean now, Callback callback) {
        this.callback = callback;
        handler.removeCallbacks(check);
        handler.postDelayed(check, now ? 0 : INTERVAL);
    }

    public void release() {
        handler.removeCallbacks(check);
        callback = null;
    }
}
