package com.tormelin.bookread.text;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tormelin.ApplicationInit;
import com.tormelin.bookread.text.readfile.BookChapterInfo;

/**
 * Carries events from the reading page's panels (pay, recharge, ads, tasks) to the open reader
 * as local broadcasts.
 */
public class BookReadReceiver extends BroadcastReceiver {
    private static final String ACTION = "com.tormelin.bookread.READ_EVENT";
    private static final String EXTRA_WHAT = "what";
    private static final String EXTRA_VALUE = "value";
    private static final String EXTRA_FLAGS = "flags";
    private static final String EXTRA_CHAPTER = "chapter";

    /** Reload the chapter; value tells if a purchase was made, flags what to dispense. */
    public static final int WHAT_READ_STATE = 1;
    /** Refresh the page; flags 1 after a rewarded ad. */
    public static final int WHAT_REFRESH = 2;
    /** A panel changed its height: lay the page out again. */
    public static final int WHAT_PAGE_CHANGED = 3;
    /** A picture on the page was tapped. */
    public static final int WHAT_CLICK = 4;
    /** The chapter shown is locked. */
    public static final int WHAT_LOCKED = 5;
    /** A reading task was claimed. */
    public static final int WHAT_TASK = 6;

    public interface Listener {
        void onReadEvent(int what, boolean value, int flags, BookChapterInfo chapter);
    }

    private final Listener listener;

    private BookReadReceiver(Listener listener) {
        this.listener = listener;
    }

    public static BookReadReceiver register(Context context, Listener listener) {
        BookReadReceiver receiver = new BookReadReceiver(listener);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION));
        return receiver;
    }

    public static void unregister(Context context, BookReadReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onReadEvent(intent.getIntExtra(EXTRA_WHAT, 0), intent.getBooleanExtra(EXTRA_VALUE, false),
                intent.getIntExtra(EXTRA_FLAGS, 0), (BookChapterInfo) intent.getSerializableExtra(EXTRA_CHAPTER));
    }

    private static void send(int what, boolean value, int flags, BookChapterInfo chapter) {
        Intent intent = new Intent(ACTION).putExtra(EXTRA_WHAT, what).putExtra(EXTRA_VALUE, value)
                .putExtra(EXTRA_FLAGS, flags);
        if (chapter != null) {
            intent.putExtra(EXTRA_CHAPTER, chapter);
        }
        LocalBroadcastManager.getInstance(ApplicationInit.appContext).sendBroadcast(intent);
    }

    public static void notifyReadState(boolean purchased, int flags) {
        send(WHAT_READ_STATE, purchased, flags, null);
    }

    public static void notifyRefresh(boolean purchased, int flags) {
        send(WHAT_REFRESH, purchased, flags, null);
    }

    public static void notifyPageChanged() {
        send(WHAT_PAGE_CHANGED, false, 0, null);
    }

    public static void notifyClick() {
        send(WHAT_CLICK, false, 0, null);
    }

    public static void onLockedChapter(BookChapterInfo chapter) {
        send(WHAT_LOCKED, false, 0, chapter);
    }

    /** A reading task was claimed by hand. */
    public static void onTaskClaimed() {
        send(WHAT_TASK, false, 0, null);
    }
}
