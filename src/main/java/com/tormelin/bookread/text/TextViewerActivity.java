package com.tormelin.bookread.text;

import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookplayer.ListenSettingPanel;
import com.tormelin.bookplayer.ReaderControl;
import com.tormelin.bookplayer.TtsPlayerBase;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.textpanel.PageLayout;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.warehouse.PageChangeListener;
import com.tormelin.bookread.text.warehouse.PageWarehouse2;
import com.tormelin.bookread.text.warehouse.ReaderCache;
import com.tormelin.mvp.endrecommend.EndRecommenActivity;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.ToastUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.payment.PaymentEntity;
import com.tormelin.payment.PurchaseHelper;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.novelzone.ChapterItem;
import com.tormelin.zone.novelzone.NovelZoneSession;

import page.PageResult;

import java.io.File;

/**
 * The text reader: pages of the chapter file laid out by the page loader and shown in a
 * TextDraw. A tap on the right third turns forward, on the left third back, in the middle shows
 * or hides the chapter title. Panels of the page reach it through BookReadReceiver. It also
 * keeps the listen timer (minutes or seconds left, on/off flags) for the listen panel, which it
 * hosts and which drives it as its ReaderControl; the timer's end stops the listening.
 */
public class TextViewerActivity extends ViewerActivity implements PageChangeListener, BookReadReceiver.Listener, ReaderControl {

    /** Reading state kept while the app moves between readers; cleared by other screens. */
    public static Bundle textTempState;

    private TextDraw textDraw;
    private TextView titleView;
    private PageWarehouse2 warehouse;
    private BookChapterInfo chapter;
    private BookReadReceiver receiver;
    private ListenSettingPanel listenPanel;
    private ReadTimeTracker readTimeTracker;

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
                if (timerSeconds == 0 && listenPanel != null) {
                    listenPanel.stopListen();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FrameLayout root = new FrameLayout(this);
        textDraw = new TextDraw(this);
        // The panels of the page shown (the pay panel) join the views over it, so that taps reach their buttons.
        textDraw.addDrawListener(new TextDraw.DrawListener() {
            private PageLayout shown;

            @Override
            public void onPageDrawn(int pageIndex, float offset) {
                PageLayout page = textDraw.getCurrentPage();
                if (page != shown && page != null) {
                    shown = page;
                    root.removeViews(3, root.getChildCount() - 3);
                    page.container = root;
                    page.attachToContainer();
                }
            }
        });
        root.addView(textDraw, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        titleView = new TextView(this);
        titleView.setVisibility(View.GONE);
        root.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        ViewStub listenStub = new ViewStub(this, R.layout.listen_setting);
        listenStub.setId(R.id.stub_listen_setting);
        root.addView(listenStub, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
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
        // An online chapter names its book in the extras the catalogue opens it with.
        chapter = new BookChapterInfo(realPath, TextUtils.isEmpty(bookId) ? getIntent().getStringExtra("bookID") : bookId,
                getCurrentBookName(), primevalUrl, chapterIndex, chapterName);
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
                // A locked chapter's panel: bit 2 asks to unlock (not a bare recharge, 0x10 without 0x20).
                if (chapter != null && chapter.hasPayOrHint()) {
                    reloadLockedChapter((flags & 2) != 0 && (flags & 0x30) != 0x10);
                    break;
                }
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

    /** Past the last chapter of an online book the server's recommendations for it open. */
    @Override
    protected void onEndOfBook() {
        String book = getIntent().getStringExtra("bookID");
        if (!TextUtils.isEmpty(book) && (novelZone == null || novelZone.findChapter(chapterIndex + 1) == null)) {
            EndRecommenActivity.loadAndStart(this, book, true, 0);
        }
    }

    /**
     * The locked online chapter shown: bought through PurchaseHelper when buy is set; once bought
     * (or to refresh its panel) fetched again through the book's session, else its pay answer shown.
     */
    private void reloadLockedChapter(boolean buy) {
        final NovelZoneSession session = NovelZoneSession.getInstance();
        final int index = getIntent().getIntExtra(KEY_CHAPTER_INDEX, chapterIndex);
        final ChapterItem item = session == null ? null : session.findChapter(index);
        if (item == null) {
            handler.sendEmptyMessage(MSG_PARSE_FILE);
            return;
        }
        final AsyncTask<Void, Void, PageResult> reload = new AsyncTask<Void, Void, PageResult>() {
            @Override
            protected PageResult doInBackground(Void... v) {
                return session.loadPage(TextViewerActivity.this, index, false, 0, true, null, false, false, false, false, null, null, null, 0);
            }

            @Override
            protected void onPostExecute(PageResult result) {
                if (result != null) {
                    Intent intent = getIntent();
                    NovelZoneSession.openOnlineBook(TextViewerActivity.this, result.filePath, index, intent.getStringExtra("siteID"),
                            intent.getStringExtra("bookID"), fromSource, primevalUrl, null, false, 0, 0, false);
                }
            }
        };
        if (!buy) {
            reload.execute();
            return;
        }
        final String book = session.getBookId();
        PurchaseHelper.newBuyTask(new PurchaseHelper.PurchaseCallback() {
            @Override
            public void onPurchaseFinished(ResultMessage result) {
                if (result.getCode() == 10000) {
                    PurchaseHelper.addChapterIdArray(book, 0, item.getChapterId());
                    reload.execute();
                } else {
                    // The short-balance answer was kept beside the chapter file: its panel shows.
                    PurchaseHelper.showPurchaseError(result);
                    handler.sendEmptyMessage(MSG_PARSE_FILE);
                }
            }

            @Override
            public void onChapterResult(String chapterUrl, String name, int resultCode) {
            }
        }).execute(new PaymentEntity() {
            public String getId() { return book; }
            public String getName() { return item.getChapterId(); }
            public int getType() { return 0; }
            public String getBuyUrl() { return null; }
            public String getChapterId() { return item.getChapterId(); }
            public String getChapterNewCode() { return book; }
            public String getBookCode() { return book; }
            public int getTime() { return 0; }
        });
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

    /** Listen: the listen panel (made once) shows over the page's foot and reads the page aloud. */
    public void showListenPanel() {
        if (listenPanel == null) {
            readTimeTracker = new ReadTimeTracker(chapter == null ? bookId : chapter.bookId, null);
            listenPanel = new ListenSettingPanel(this, textDraw, this, readTimeTracker);
        }
        if (listenPanel.getPlayerState() == TtsPlayerBase.STATE_FINISHED) {
            listenPanel.startWithFocus(false, true);
        }
        listenPanel.showListenPanel();
    }

    /** Listening time counts from here. */
    @Override
    public void onListenStarted(int position) {
        readTimeTracker.start();
        readTimeTracker.resume();
    }

    /** The time listened is reported and the page that speech reached is kept as the reading place. */
    @Override
    public void onListenStopped() {
        readTimeTracker.pause();
        scheduleAutoSave();
    }

    @Override
    public void onListenExit() {
        readTimeTracker.reset();
    }

    @Override
    public void onMusicActive() {
        ToastUtil.showToast(R.string.listen_music_active);
    }

    /** The title line shows the chapter's title again once no timer counts down in it. */
    @Override
    public void refreshStatus() {
        if (timerSeconds == 0) {
            titleView.setText(getCurrentCaptureTitle());
        }
    }

    @Override
    public void seekTo(float fraction) {
        if (warehouse != null) {
            warehouse.seekChapter(fraction);
        }
    }

    /** Speech is heard on the music stream. */
    @Override
    public void setMuted(boolean muted) {
        ((AudioManager) getSystemService(AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_MUSIC,
                muted ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
    }

    /** The page is drawn again as the player turned or marked it. */
    @Override
    public void updateState() {
        textDraw.invalidate();
    }

    /** A key closes the shown listen panel; back while listening stops it. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return listenPanel != null && listenPanel.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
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
        if (listenPanel != null) {
            listenPanel.release(false);
        }
        if (receiver != null) {
            BookReadReceiver.unregister(this, receiver);
        }
        if (warehouse != null) {
            warehouse.destroy();
        }
        super.onDestroy();
    }
}
