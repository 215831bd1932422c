package com.tormelin.bookread.text;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.textpanel.PageLayout;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.warehouse.PageChangeListener;
import com.tormelin.bookread.text.warehouse.PageWarehouse2;
import com.tormelin.bookread.text.warehouse.ReaderCache;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.NdActionDispatcher;

import java.io.File;

/**
 * The text reader: pages of the chapter file laid out by the page loader and shown in a
 * TextDraw. A tap on the right third turns forward, on the left third back, in the middle shows
 * or hides the chapter title. Panels of the page reach it through BookReadReceiver. It also
 * keeps the listen timer (minutes or seconds left, on/off flags) for the listen panel.
 */
public class TextViewerActivity extends ViewerActivity implements PageChangeListener, BookReadReceiver.Listener {

    /** Reading state kept while the app moves between readers; cleared by other screens. */
    public static Bundle textTempState;

    private TextDraw textDraw;
    private TextView titleView;
    private PageWarehouse2 warehouse;
    private BookChapterInfo chapter;
    private BookReadReceiver receiver;

    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    private int timerSeconds;
    private int timerMinutes;
    private int pendingTimer;
    private boolean timerFlagOn;
    private boolean timerFlagOff;
    private final Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            if (timerSeconds > 0) {
                showTimerCountdown(--timerSeconds);
                timerHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        textDraw = new TextDraw(this);
        root.addView(textDraw, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        titleView = new TextView(this);
        titleView.setVisibility(View.GONE);
        root.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setContentView(root);
        textDraw.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    onTap(event.getX());
                }
                return true;
            }
        });
        textDraw.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                if (warehouse != null) {
                    warehouse.setViewSize(r - l, b - t);
                }
            }
        });
        receiver = BookReadReceiver.register(this, this);
    }

    private void onTap(float x) {
        int width = textDraw.getWidth();
        if (x > width * 2 / 3f) {
            turnPage(1);
        } else if (x < width / 3f) {
            turnPage(-1);
        } else {
            setTitleVisible(titleView.getVisibility() != View.VISIBLE);
        }
    }

    private void turnPage(int direction) {
        PageLayout page = textDraw.getCurrentPage();
        if (page == null) {
            return;
        }
        // Past the chapter's last page (first page, at its top) the next (previous) chapter opens.
        if (direction > 0 ? page.enabled : page.dirty && textDraw.getOffset() == 0) {
            if (direction > 0) {
                openNextChapter(false, 0);
            } else {
                openPreviousChapter(0);
            }
            return;
        }
        textDraw.scrollBy(direction * page.getPageHeight());
        if (warehouse != null) {
            warehouse.scheduleRefresh();
        }
        scheduleAutoSave();
    }

    @Override
    protected void parseBook(boolean justUpdateCountPages) throws Exception {
        if (justUpdateCountPages && warehouse != null) {
            warehouse.requestRedraw();
            return;
        }
        if (TextUtils.isEmpty(realPath) || !new File(realPath).exists()) {
            return;
        }
        chapter = new BookChapterInfo(realPath, bookId, getCurrentBookName(), primevalUrl, chapterIndex,
                TextUtils.isEmpty(chapterName) ? new File(realPath).getName() : chapterName);
        chapter.fileSize = new File(realPath).length();
        titleView.setText(chapter.chapterName);
        if (warehouse != null) {
            warehouse.destroy();
        }
        textDraw.clear();
        warehouse = new PageWarehouse2(this, this, textDraw, new ReaderCache());
        warehouse.setViewSize(textDraw.getWidth(), textDraw.getHeight());
        long location = intentExtras == null ? 0 : intentExtras.getLong(KEY_LOCATION, 0);
        warehouse.setChapterOffset(chapter, location);
        hideWaiting();
    }

    @Override
    protected void handleCustomMessage(int what, Object obj, Bundle bundle) {
        if (what == MSG_SHOW_WAITING) {
            showWaiting(false, 0);
        } else if (what == MSG_DELAYED_LOAD && warehouse != null) {
            warehouse.scheduleRefresh();
        }
    }

    @Override
    protected OpenParams createOpenParams() {
        PageLayout page = textDraw == null ? null : textDraw.getCurrentPage();
        long offset = page == null ? 0 : page.getFirstPosition();
        float progress = chapter == null || chapter.fileSize <= 0 ? 0 : (float) offset / chapter.fileSize;
        return new OpenParams(getCurrentCaptureTitle(), offset, progress, chapterIndex, chapter);
    }

    @Override
    public void onPageChanged(int pageIndex) {
        scheduleAutoSave();
    }

    /** The loader looks past the chapter's edge: an online book fetches the chapters ahead; turning opens them. */
    @Override
    public void requestChapter(int index) {
        if (novelZone != null && index > chapterIndex) {
            novelZone.preloadChapters(this, chapterIndex);
        }
    }

    @Override
    public void onReadEvent(int what, boolean value, int flags, BookChapterInfo locked) {
        switch (what) {
            case BookReadReceiver.WHAT_READ_STATE:
            case BookReadReceiver.WHAT_REFRESH:
                handler.sendEmptyMessage(MSG_PARSE_FILE);
                break;
            case BookReadReceiver.WHAT_PAGE_CHANGED:
            case BookReadReceiver.WHAT_TASK:
                if (warehouse != null) {
                    warehouse.requestRedraw();
                }
                break;
            case BookReadReceiver.WHAT_CLICK:
                setTitleVisible(titleView.getVisibility() != View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /** Opens the chapter at this index of the current online book. */
    public void jumpToChapter(int index) {
        chapterIndex = index;
        if (novelZone != null) {
            novelZone.setCurrentIndex(index);
        }
        handler.sendEmptyMessage(MSG_RECOGNIZE_FILE);
    }

    /** Reads another book or chapter in this reader. */
    public void openWithIntent(Bundle savedInstanceState, Intent intent) {
        setIntent(intent);
        initFromIntent(savedInstanceState, intent);
        handler.sendEmptyMessage(MSG_RECOGNIZE_FILE);
    }

    /** Opens the pay info's link; without one the chapter is read again. */
    public void showWmlInfo(ProtocolData.MulityWMLInfo wmlInfo, BookChapterInfo callback, int flag) {
        if (wmlInfo != null && !TextUtils.isEmpty(wmlInfo.href)) {
            NdActionDispatcher.getInstance(this).dispatch(null, wmlInfo.href, null, null, true);
        } else {
            handler.sendEmptyMessage(MSG_PARSE_FILE);
        }
    }

    public String getCurrentCaptureTitle() {
        return chapter == null ? getCurrentBookName() : chapter.chapterName;
    }

    public void setTitleVisible(boolean visible) {
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** No speech engine runs inside the text reader itself. */
    public boolean isTtsActive() {
        return false;
    }

    public int getTimerSeconds() {
        return timerSeconds;
    }

    /** Starts counting the seconds down, one a second. */
    public void setTimerSeconds(int seconds) {
        timerSeconds = seconds;
        timerHandler.removeCallbacks(timerTick);
        if (seconds > 0) {
            timerHandler.postDelayed(timerTick, 1000);
        }
    }

    public int getTimerMinutes() {
        return timerMinutes;
    }

    public void setTimerMinutes(int minutes) {
        timerMinutes = minutes;
    }

    public void setTimerFlagOn(boolean on) {
        timerFlagOn = on;
    }

    public void setTimerFlagOff(boolean off) {
        timerFlagOff = off;
    }

    public boolean isTimerRunning() {
        return timerFlagOn && !timerFlagOff && timerSeconds > 0;
    }

    public boolean hasPendingTimer() {
        return pendingTimer > 0;
    }

    /** Minutes to start the timer with once listening starts. */
    public void setPendingTimer(int minutes) {
        pendingTimer = minutes;
    }

    /** Shows the seconds left as mm:ss in the title line. */
    public void showTimerCountdown(int seconds) {
        titleView.setText(String.format(java.util.Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }

    public void clearTimerState() {
        timerHandler.removeCallbacks(timerTick);
        timerSeconds = 0;
        timerMinutes = 0;
        pendingTimer = 0;
        timerFlagOn = false;
        timerFlagOff = false;
    }

    /** A pending position save runs now, while the pages are still there. */
    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null && handler.hasMessages(MSG_SAVE_PROGRESS)) {
            handler.removeMessages(MSG_SAVE_PROGRESS);
            saveInBackground();
        }
    }

    @Override
    protected void onDestroy() {
        clearTimerState();
        if (receiver != null) {
            BookReadReceiver.unregister(this, receiver);
        }
        if (warehouse != null) {
            warehouse.destroy();
        }
        super.onDestroy();
    }
}
