package com.tormelin.bookread.text;

import android.content.DialogInterface;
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
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookplayer.ListenSettingPanel;
import com.tormelin.bookplayer.ReaderControl;
import com.tormelin.bookplayer.TtsPlayerBase;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.BookPage;
import com.tormelin.bookread.text.readfile.ChapterTextPage;
import com.tormelin.bookread.text.textpanel.ChapterErrorReporter;
import com.tormelin.bookread.text.textpanel.PageLayout;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.warehouse.PageChangeListener;
import com.tormelin.bookread.text.warehouse.PageWarehouse2;
import com.tormelin.bookread.text.warehouse.ReaderCache;
import com.tormelin.mvp.endrecommend.EndRecommenActivity;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.widget.dialog.ActionDialog;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.payment.PaymentEntity;
import com.tormelin.payment.PurchaseHelper;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.novelzone.ChapterItem;
import com.tormelin.zone.novelzone.NovelZoneSession;

import page.PageResult;

import java.io.File;
import java.util.ArrayList;

/**
 * The text reader: pages of the chapter file laid out by the page loader and shown in a
 * TextDraw. A tap on the right third turns forward, on the left third back, in the middle shows
 * the reader's menu. Panels of the page reach it through BookReadReceiver. It times the reading
 * of the book for the server, and keeps the listen timer (minutes or seconds left, on/off flags)
 * for the listen panel, which it hosts and which drives it as its ReaderControl; the timer's end
 * stops the listening.
 */
public class TextViewerActivity extends ViewerActivity implements PageChangeListener, BookReadReceiver.Listener, ReaderControl {

    /** Reading state kept while the app moves between readers; cleared by other screens. */
    public static Bundle textTempState;

    private TextDraw textDraw;
    private TextView titleView;
    private PageWarehouse2 warehouse;
    private BookChapterInfo chapter;
    private BookReadReceiver receiver;
    private ReadingTimeTracker readingTime;
    private final ChapterErrorReporter errorReporter = new ChapterErrorReporter();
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
        // An online chapter reads its catalogue through the session the store opened it with.
        if (isOnlineUrl()) {
            novelZone = NovelZoneSession.getInstance();
        }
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
                    if (readingTime != null) {
                        readingTime.requestReward(page.chapter);
                    }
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
                // the listen panel sees the page's touches first: a tap outside it lets held speech go on
                if (listenPanel != null && listenPanel.onTouchSettings(event)) {
                    return true;
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    resumeListening();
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
            showMenu();
        }
    }

    /** The reader's menu: its catalogue, a bookmark, the font, the settings, listening, an error report and a comment. */
    private void showMenu() {
        final ArrayItemsDialog menu = new ArrayItemsDialog(this, R.string.button_menu, R.array.reader_menu);
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                menu.dismiss();
                PageLayout page = textDraw.getCurrentPage();
                if (position == 0) {
                    showCatalogue();
                } else if (position == 1 && page != null) {
                    OpenParams at = createOpenParams();
                    showAddBookmarkView(absolutePath, at.text, at.offset, at.progress, (int) at.offset);
                } else if (position == 2 || position == 3) {
                    openSettings(position == 2);
                } else if (position == 4) {
                    showListenPanel();
                } else if (position == 5 && page != null) {
                    reportError(page);
                } else if (position == 6 && chapter != null) {
                    executeNdAction("ndaction:readuserdo(" + new NetWriter().append("bookid", chapter.bookId).url(30001) + ",12)");
                }
            }
        });
        menu.show();
    }

    /** The chapters of the online book, by title; the one chosen opens. */
    private void showCatalogue() {
        if (novelZone == null || zoneChapterTitles == null || zoneChapterTitles.isEmpty()) {
            return;
        }
        new ActionDialog.ActionDialogBuilder(this).setTitle(novelZone.getBookName())
                .setItems(zoneChapterTitles.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        jumpToChapter(novelZone.getChapters()[which].getIndex());
                    }
                }).show();
    }

    /** Reports an error in the page's chapter text (its panels left out): one of the error types, with a comment. */
    private void reportError(PageLayout page) {
        BookPage first = null;
        StringBuilder text = new StringBuilder();
        for (BookPage line : page.getLines()) {
            if (line instanceof ChapterTextPage && line.getCallback() != null) {
                first = first == null ? line : first;
                text.append(line.getBuffer());
            }
        }
        ArrayList<ProtocolData.ErrorType> types = new ArrayList<>();
        for (int i = 0; i < getResources().getStringArray(R.array.translate_error_types).length; i++) {
            types.add(ProtocolData.getInstance().new ErrorType());
            types.get(i).id = i;
        }
        if (first != null) {
            new TranslateErrorDialog(this, first, types, text.toString()).show();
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
        // An online chapter names its book and its place in the book in the extras the catalogue opens it with.
        chapterIndex = getIntent().getIntExtra(KEY_CHAPTER_INDEX, chapterIndex);
        chapter = new BookChapterInfo(realPath, TextUtils.isEmpty(bookId) ? getIntent().getStringExtra("bookID") : bookId,
                getCurrentBookName(), primevalUrl, chapterIndex, chapterName);
        chapter.fileSize = new File(realPath).length();
        if (readingTime == null) {
            readingTime = new ReadingTimeTracker(this, chapter.bookId);
            readingTime.startReading();
        }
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
        final AsyncTask<Void, Void, PageResult> reload = chapterLoader(session, index);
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
        if (novelZone != null) {
            chapterLoader(novelZone, index).execute();
        }
    }

    /**
     * Fetches the chapter at this index through the book's session and reads it here; a chapter
     * that can't be had is reported to the server with the network's state.
     */
    private AsyncTask<Void, Void, PageResult> chapterLoader(final NovelZoneSession session, final int index) {
        return new AsyncTask<Void, Void, PageResult>() {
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
                } else {
                    ChapterItem item = session.findChapter(index);
                    errorReporter.collectNetworkInfo(new BookChapterInfo(null, session.getBookId(), session.getBookName(),
                            item == null ? null : item.getUrl(), index, null));
                }
            }
        };
    }

    /** Reads another book or chapter in this reader. */
    public void openWithIntent(Bundle savedInstanceState, Intent intent) {
        setIntent(intent);
        if (readingTime != null && !TextUtils.equals(chapter.bookId, intent.getStringExtra("bookID"))) {
            readingTime.flushReadingTime();
            readingTime.dismissRewardPopup();
            readingTime = null;
        }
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
        if (listenPanel != null && listenPanel.onKeyDown(keyCode, event)) {
            resumeListening();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Speech that the shown listen panel held at a page's end goes on to the next page once the panel lets it. */
    private void resumeListening() {
        if (listenPanel != null && !textDraw.isSettingPanelBlocking()
                && listenPanel.getPlayerState() == TtsPlayerBase.STATE_PREPARING) {
            listenPanel.ttsHandler.sendEmptyMessage(0);
        }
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

    /** The font picker and the settings change how pages are typeset: the open chapter is laid out again. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_TYPEFACE && handler != null) {
            handler.sendEmptyMessage(MSG_PARSE_BOOK);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (readingTime != null) {
            readingTime.startReading();
        }
    }

    /** A pending position save runs now, while the pages are still there; the time read is sent. */
    @Override
    protected void onPause() {
        super.onPause();
        if (readingTime != null) {
            readingTime.flushReadingTime();
        }
        if (handler != null && handler.hasMessages(MSG_SAVE_PROGRESS)) {
            handler.removeMessages(MSG_SAVE_PROGRESS);
            saveInBackground();
        }
    }

    @Override
    protected void onDestroy() {
        clearTimerState();
        if (readingTime != null) {
            readingTime.dismissRewardPopup();
        }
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
