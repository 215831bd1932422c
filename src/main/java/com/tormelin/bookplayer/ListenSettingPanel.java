/*
 * Runs the listen (text-to-speech) mode of the text reader. It owns a TtsPlayer and turns the
 * player's speech callbacks into highlighting and page turns on TextDraw. It also drives the
 * listen settings panel with its voice, speaker, speed, progress and sleep-timer controls.
 * Playback begins through startWithFocus, which creates the player lazily, takes audio focus and
 * calls startListening, and it ends through stopListen, which releases focus, the timer, queued
 * messages and the player. ttsListener.onCompleted keeps reading going: it asks startListening for
 * more text, and when a page must be turned first it posts to ttsHandler, which calls onCompleted
 * again 300 ms later. Sleep-timer values live on the hosting TextViewerActivity and are mirrored
 * into three TextViews, while speed, wait state and timer mode are read from and written to
 * AppFlags.
 */
package com.tormelin.bookplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.AppConfig;
import com.tormelin.ClickStatistics;
import com.tormelin.R;
import com.tormelin.TextReaderActivity;
import com.tormelin.bookread.ReadTracker;
import com.tormelin.bookread.text.ReadTimeTracker;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.common.BrightnessRegulator;
import com.tormelin.common.ThemeUtil;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.ViewUtil;
import com.tormelin.common.widget.dialog.ActionDialog;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.setting.AppSettings;
import com.tormelin.tts.TtsCallback;
import com.tormelin.tts.TtsError;
import com.tormelin.tts.TtsInitializer;
import com.tormelin.tts.TtsVoice;
import com.tormelin.utils.dialog.ConfirmDialog2;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.List;

// 听书设置面板
public class ListenSettingPanel implements ListenSettingHost {
    /**
     * These are the what values for timerHandler. MSG_PAUSE has the same value 2 as MSG_TIMER, so
     * when clearMessages removes MSG_TIMER it also removes any queued message posted as MSG_PAUSE.
     */
    private static final int MSG_TICK = 0;
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_TIMER = 2;
    public static final int MSG_PAUSE = 2;
    private static final int MSG_START = 3;
    private static final int MSG_STOP_CHECK = 4;
    private static final int MSG_REMOVE_PENDING = 5;
    private static final int MSG_RESUME = 6;
    private static final int MSG_SHOW_WAITING = 7;

    /**
     * Reading position as a fraction of the book. It is copied from TextDraw when the panel is
     * shown and set back to 0 by initDefaults.
     */
    private float progressFraction = 0.0F;

    /**
     * The confirmation dialog for leaving listen mode, built once by showExitDialog.
     * startListening and onCompleted check whether it is showing to choose the value passed to
     * readerControl.setMuted.
     */
    private Dialog exitDialog = null;
    private Button spareButton1 = null;

    private Button spareButton2 = null;

    private Button spareButton3 = null;

    private Button spareButton4 = null;

    private Button spareButton5 = null;

    private Button spareButton6 = null;

    /**
     * The sleep-timer buttons. setTimerButtonState pairs them with minute values: time120Button
     * with 10, time30Button with 20, time60Button with 30, time90Button with 45, timeCustomButton
     * with 60 and timeNoTimeButton with 0.
     */
    private Button time30Button = null;

    private Button time60Button = null;

    private Button time90Button = null;

    private Button time120Button = null;

    private Button timeNoTimeButton = null;

    private Button timeCustomButton = null;
    /**
     * Set by resetSpeakerState and cleared by switchSpeaker. When it is true, stopListen stores
     * wait state 2 in AppFlags, and the next constructor turns that stored 2 back into 1 through
     * resetSpeakerState.
     */
    private boolean ttsStarted = false;

    private MediaPlayer.OnCompletionListener completionListener = null;

    private ListenHelper.Callback ttsCallback = null;
    private Handler timerHandler = null;

    /**
     * True from a focus loss until the next focus gain. While it is set, onCompleted returns at
     * once, so finishing a block of speech does not move reading on.
     */
    private boolean focusLost = false;

    /**
     * Set by dimScreen and cleared by restoreBrightness, which only acts when this flag is set.
     */
    private boolean brightnessDimmed = false;
    private boolean dayMode = true;
    /**
     * Set by the pause button. While it is true, hideListenPanel leaves the panel and the window
     * flags alone and only removes the queued tick and progress messages.
     */
    private boolean overlayShown = false;
    private boolean panelHidden = true; // 听书面板是否隐藏
    /**
     * Read by checkResume, which resets it to false before it rebuilds and shows the panel.
     */
    private boolean resumeOnShow = false;
    private boolean settingsChanged = false;

    /**
     * Request code used when opening the system TTS settings from the offline setting row.
     * onActivityResult matches on it to show the panel again and resume speech.
     */
    private static final int REQUEST_TTS_SETTINGS = 32;

    private static final int NOTIFICATION_ID = 200011;

    /**
     * Audio focus handling. The three loss cases fall through into one block that sets focusLost
     * and pauses the player. Both gain cases clear the flag and resume the player only when it is
     * in state 3.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            if (AppConfig.DEBUG) {
                LogUtil.d("==========STREAM_MUSIC==============焦点处理=======");
            }
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (AppConfig.DEBUG) {
                        LogUtil.d("==========AUDIOFOCUS_LOSS==============为避免与其他播放器混音，可将音乐暂停=======");
                    }
                // There is no break above, so a permanent loss also runs the transient and duck
                // logging and ends in the same pause as they do.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (AppConfig.DEBUG) {
                        LogUtil.d("==========AUDIOFOCUS_LOSS_TRANSIENT==============可压低后台音量=======");
                    }
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (AppConfig.DEBUG) {
                        LogUtil.d("==========AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK==============或者关闭声音）凸显这个声音（比如短信提示音），=======");
                    }
                    focusLost = true;
                    if (ttsPlayer != null) {
                        ttsPlayer.pause();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    if (AppConfig.DEBUG) {
                        LogUtil.d("==========AUDIOFOCUS_GAIN==============恢复后台音量的操作=======");
                    }

                    focusLost = false;
                    // Only a player in state 3 is resumed here; a focus gain while the player is
                    // in any other state leaves it untouched.
                    if (ttsPlayer != null && ttsPlayer.getState() == 3) {
                        ttsPlayer.resume();
                    }
                    break;
            }
        }
    };

    /**
     * Listens to player events. onReset reapplies the skin and the timer button styles and clears
     * settingsChanged. onEvent ignores any event whose type is not 2 and then acts on code 2, 3 or
     * 4.
     */
    private PlaybackEvents.PlayerListener playbackListener = new PlaybackEvents.PlayerListener() {
        @Override
        public void onReset() {
            refreshTheme();
            resetUi();
        }

        @Override
        public void onEvent(int event) {
            // The event int carries both a type and a code, and TtsPlayerBase.EventCode splits
            // them apart.
            int cmd = TtsPlayerBase.EventCode.getType(event);
            if (cmd != 2) {
                return;
            }
            int code = TtsPlayerBase.EventCode.getCode(event);
            switch (code) {
                // For code 2, waiting is cleared on TextDraw and the activity only when waitState
                // is 2, the value stopListen stores after a speaker has been set up.
                case 2:
                    if (waitState == 2) {
                        textDraw.setWaiting(false);
                        if (activityRef.get() != null && activityRef.get().isWaiting()) {
                            activityRef.get().hideWaiting();
                        }
                    }
                    break;
                // Code 3 goes through cancelWait, which stops while the activity is waiting and
                // otherwise pauses. Code 4 tears listen mode down completely.
                case 3:
                    cancelWait();
                    break;
                case 4:
                    stopListen();
                    break;
            }
        }
    };

    /**
     * Pause button. A second click on the same view within 1000 ms is rejected by
     * AppUtil.isClickAllowed, and the analytics call still runs before the early return.
     */
    private View.OnClickListener pauseClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (!AppUtil.isClickAllowed(v.hashCode(), 1000)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // While the activity shows its waiting state, speech is stopped rather than paused.
            // Otherwise the player is paused only when it is in state 2.
            if ((activityRef.get() != null) && activityRef.get().isWaiting()) {
                stopListening(false, true);
            } else if (ttsPlayer != null && ttsPlayer.getState() == 2) {
                pausePlayer();
            }

            if (activityRef.get() != null) {

                // Reloads timer mode and wait state from AppFlags, sets overlayShown so
                // hideListenPanel will not hide the panel, hides the top bar and writes the saved
                // speed into progressText.
                timerMode = AppFlags.getTimerMode();
                int timer = AppFlags.getWaitState();
                waitState = timer;
                overlayShown = true;
                activityRef.get().findViewById(R.id.LinearLayouttop).setVisibility(
                        View.GONE);
                int num = AppFlags.getSpeed();
                progressText.setText(String.valueOf(num));
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * The seek bar covers 0 to 1000, because updateProgressBar writes the fraction times 1000.
     * Dragging updates a whole-percent label, and releasing the bar seeks the reader to progress /
     * 1000.
     */
    private SeekBar.OnSeekBarChangeListener progressListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (activityRef.get() == null)
                return;
            TextView percent = (TextView) activityRef.get()
                    .findViewById(R.id.TextViewPercent);
            // Integer division drops the tenths. For example, progress 537 shows "53%" here, while
            // updateProgressBar shows "53.7%" for the same position.
            percent.setText(progress / 10 + "%");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

            // Any player state other than 0 is stopped when a drag begins, so speech does not
            // carry on from the old position while the user seeks.
            if (null != ttsPlayer && ttsPlayer.getState() != 0) {
                stopListening(false, true);
            }
        }

        @Override
        @SensorsDataInstrumented
        public void onStopTrackingTouch(SeekBar seekBar) {
            // For example, progress 537 seeks to 0.537. The refresh 800 ms later lets
            // refreshTimerDisplay restart or resume speech from there, depending on the player
            // state.
            readerControl.seekTo((seekBar.getProgress()) / 1000f);
            refreshTimerDisplayDelayed();
            SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
        }
    };

    /**
     * Maps each button to the seconds passed to setTimer: time_30 gives 1200 (20 minutes), time_60
     * gives 1800 (30), time_90 gives 2700 (45), time_120 gives 600 (10), time_custom gives 3600
     * (60) and time_notime gives 0. setTimer ends with updateTimerButtons, which highlights the
     * button paired with those minutes.
     */
    private View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.time_30:
                    setTimer(30 * 40);
                    break;
                case R.id.time_60:
                    setTimer(30 * 60);
                    break;
                case R.id.time_90:
                    setTimer(45 * 60);
                    break;
                case R.id.time_120:
                    setTimer(60 * 10);
                    break;
                case R.id.time_notime:
                    setTimer(0);
                    break;
                case R.id.time_custom:
                    setTimer(60 * 60);
                    break;
                default:
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        }

    };

    /**
     * Opens or closes the timer list, then restyles the buttons from the activity's current
     * minutes. Without an activity it only reports the click.
     */
    private View.OnClickListener timerToggleListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {

            if (activityRef.get() == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // When the list view is missing, the visibility toggle is skipped and only the button
            // styles are refreshed.
            LinearLayout linear = (LinearLayout) activityRef.get().findViewById(R.id.ll_time_list);
            if (linear != null) {
                if (linear.getVisibility() == View.VISIBLE) {
                    linear.setVisibility(View.GONE);
                } else {
                    linear.setVisibility(View.VISIBLE);
                }
            }

            updateTimerButtons(true);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Exit row. It reports the click to ClickStatistics and then tears listen mode down through
     * stopListen.
     */
    private View.OnClickListener exitClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            ClickStatistics.reportClick(v.getContext(), "YD-CD-TS-001", "阅读-菜单-听书-取消");
            stopListen();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Every message on this handler re-enters ttsListener.onCompleted, whatever its what value.
     * startListening and onCompleted post MSG_TICK here with a 300 ms delay after turning a page,
     * so reading is retried once the new page has been laid out.
     */
    public Handler ttsHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            ttsListener.onCompleted();
        }
    };

    /**
     * Speech callbacks from the player. Only onSpeakRange, onSpeakStart, onCompleted and onError
     * do any work.
     */
    private TtsCallback ttsListener = new TtsCallback() {

        // Index of the last highlighted span, so repeated range callbacks for the same index cause
        // no extra work.
        private int lastIndex = -1;

        // Reused holders that TtsTextSpan.setPosition fills with the text positions of the start
        // and the end of the spoken range.
        TtsTextSpan.Range startRange = new TtsTextSpan.Range();
        TtsTextSpan.Range endRange = new TtsTextSpan.Range();

        @Override
        public void onSpeakRange(int index, int start, int end) {
            highlight(index, start, end);
        }

        // Synchronized on the callback object. Work happens only when index differs from
        // lastIndex. An early return on a missing TextDraw, player or activity leaves lastIndex
        // unchanged, so the same index is tried again on the next callback.
        public synchronized void highlight(int index, int start, int end) {

            if (lastIndex != index) {
                if (textDraw == null || ttsPlayer == null ||
                        activityRef.get() == null) {
                    return;
                }

                // The first range of a new index ends any waiting state, on both the activity and
                // TextDraw.
                if (activityRef.get().isWaiting()) {
                    activityRef.get().hideWaiting();
                    if (textDraw != null) {
                        textDraw.setWaiting(false);
                    }
                }

                TtsTextSpan span = ttsPlayer == null ? null
                        : ttsPlayer.getTextSpan();
                if (span != null) {
                    try {

                        span.setPosition(startRange, start);
                        span.setPosition(endRange, end);

                        // Both ends must resolve to a value before anything is highlighted. If
                        // either does not, the highlight is skipped but lastIndex still moves to
                        // this index.
                        if (startRange.value != null && endRange.value != null) {

                            // When highlightRange reports a change and TextDraw needs a relayout,
                            // flip mode 0 scrolls to the next page, other modes redraw in place,
                            // and the progress bar is updated. Otherwise a plain invalidate
                            // repaints the highlight.
                            if (textDraw.highlightRange(startRange, endRange)) {
                                if (textDraw.needsRelayout()) {

                                    if (AppSettings.getInstance().getFlipMode() == 0) {
                                        textDraw.scrollNextPage();
                                    } else {
                                        redrawText(false);
                                    }
                                    updateProgressBar();
                                } else {

                                    textDraw.invalidate();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // This line is reached after any exception from the span or TextDraw, because the
                // catch above only prints the stack trace.
                lastIndex = index;
            }
        }

        @Override
        public void onPaused() {
        }

        @Override
        public void onSpeakText(int chapterIndex, int textBlockIndex, int textIndex,
                                String text) {
        }

        @Override
        public void onSynthesized() {
        }

        // Speech has started. Waiting is cleared on the activity and on TextDraw, and
        // readerControl is asked to update its state.
        @Override
        public void onSpeakStart() {

            if (activityRef.get() != null) {
                activityRef.get().hideWaiting();
            }
            if (textDraw != null) {
                textDraw.setWaiting(false);
            }

            syncReaderState();
        }

        // Called at the end of a block of speech. The steps run in order: skip during a focus
        // loss, try to continue, turn the page and retry through ttsHandler, and only when none of
        // these apply fall through to a full stop. The full stop resets TextDraw, readerControl
        // and the timer buttons.
        @Override
        public void onCompleted() {

            if (focusLost) {
                return;
            }

            if (ttsPlayer != null
                    && ttsPlayer.getState() != 0) {

                // startListening returns true when speech continued or when the setting panel is
                // holding it, so nothing else is done here.
                if (startListening(false, false)) {
                    return;
                }
                // 停止tts
                try {
                    // In play-book mode, running out of text stops listening and hands paging back
                    // to TextDraw. readerControl is muted unless the exit dialog is showing.
                    if (textDraw.isPlayBookActive()) {
                        stopListening(true, true);
                        if (exitDialog != null) {
                            readerControl.setMuted(!exitDialog.isShowing());
                        } else {
                            readerControl.setMuted(false);
                        }

                        if (textDraw != null) {
                            textDraw.resumeAutoScroll();
                        }
                    } else {
                        // Outside play-book mode, the next page is brought in: flip mode 0 scrolls
                        // and other modes redraw. MSG_TICK on ttsHandler then calls onCompleted
                        // again after 300 ms, and the return skips the stop code below.
                        textDraw.resetLayout();
                        try {
                            textDraw.invalidate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (AppSettings.getInstance().getFlipMode() == 0) {
                            textDraw.scrollNextPage();
                        } else {
                            redrawText(true);
                        }
                        updateProgressBar();
                        ttsHandler.sendEmptyMessageDelayed(MSG_TICK, 300);
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            // Both arguments are true, so this leaves play-book mode and also ends ReadTracker
            // listening time.
            stopListening(true, true);
            if (textDraw != null) {
                textDraw.setPlayBookMode(false);
            }

            // Both branches leave the player in state 4. refreshTimerDisplay answers state 4 by
            // calling stopListen, and onKeyDown treats 4 like having no player.
            if (ttsPlayer != null && ttsPlayer.getState() == 0) {
                readerControl.refreshStatus();
                readerControl.onListenStopped();
                ttsPlayer.setState(4);
                hideListenPanel(true);
                updateTimerButtons(true);

            } else if (ttsPlayer != null) {
                if (ttsPlayer != null
                        && ttsPlayer.getState() != 0) {
                    stopListening(true, true);
                    hideListenPanel(true);
                }
                readerControl.refreshStatus();
                readerControl.onListenStopped();
                ttsPlayer.setState(4);
                updateTimerButtons(true);
            }

            // If the activity has a pending timer, it is set again with the activity's current
            // seconds.
            if (activityRef.get() != null
                    && activityRef.get().hasPendingTimer()) {
                activityRef.get().setPendingTimer(
                        activityRef.get().getTimerSeconds());
            }
        }

        // Errors are logged and the settings panel is shown again.
        @Override
        public void onError(TtsError error) {
            LogUtil.d(error);
            showListenPanel();
        }
    };

    /**
     * Speed buttons. The current value is parsed from progressText and moved by 5, kept within 0
     * to 100. On label_rapid 93 becomes 98 and 97 becomes 100; on label_slow 3 becomes 0.
     */
    private View.OnClickListener speedClickListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            TextView speed = progressText;
            String speedNum = speed.getText().toString();
            try {
                // Text that is not a number throws here. The catch prints it and leaves the speed
                // and the playback unchanged.
                int num = Integer.valueOf(speedNum);
                switch (v.getId()) {
                    case R.id.label_rapid:
                        if (num < 95) {
                            num += 5;
                        } else {
                            num = 100;
                        }
                        break;
                    case R.id.label_slow:
                        if (num > 5) {
                            num -= 5;
                        } else {
                            num = 0;
                        }
                        break;

                }

                // Speech is stopped before the rate changes. The delayed refreshTimerDisplay then
                // restarts or resumes it at the new rate, depending on the player state.
                if (ttsPlayer != null
                        && ttsPlayer.getState() != 0) {
                    stopListening(false, true);
                }
                speed.setText(num + "");
                if (ttsPlayer != null)
                    ttsPlayer.setRate(num);

                refreshTimerDisplayDelayed();

            } catch (Exception e) {
                e.printStackTrace();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * The page renderer that receives highlights, page turns and the waiting state. It can be
     * replaced through setTextDraw or setTextDraw2 and is set to null by release.
     */
    private TextDraw textDraw;

    /**
     * Weak reference to the hosting activity. It may have been cleared by the time callbacks run,
     * so methods here check get() before touching views.
     */
    private WeakReference<TextViewerActivity> activityRef;

    private ReadTimeTracker readerListener;

    /**
     * Reader-side callbacks for listen start, stop and exit, for seeking, muting and status
     * refresh.
     */
    private ReaderControl readerControl;

    private TextView rapidLabel;

    private TextView slowLabel;

    private SeekBar progressSeekBar;

    /**
     * Root of the inflated panel. It stays null until initViews runs, and updateTtsPanel and
     * initViews use that null to tell whether the panel exists.
     */
    private View settingView = null;

    private  View  topLayout;
    private  LinearLayout  topLayoutInner = null;

    /**
     * timerMode and waitState are local copies of AppFlags values, refreshed in the constructor
     * and by the pause button.
     */
    private int timerMode = 1;
    /**
     * Starts at 110 and is converted from dp to pixels in the constructor.
     */
    private int timerCode = 110;
    private int waitState = 1;

    private TextView progressText;

    private TextView offlineSettingView;
    private View speedLine;

    private TextView exitLabel;

    private ImageView speedIcon;

    private ImageView sleepIcon;

    private ImageView topIcon;

    private TextView percentText;

    /**
     * Created lazily by startWithFocus and set back to null by stopListen and release. Many
     * methods treat a null player as listen mode being off.
     */
    private TtsPlayer ttsPlayer;

    /**
     * Horizontal list of installed voices. It is filled by updateTtsPanel and is visible only when
     * there is more than one voice.
     */
    private  RecyclerView ttsRecycler;
    private  TtsShowAdapter showAdapter;


    /**
     * Horizontal list of speakers for the current voice. It is filled by updateTtsPanel from the
     * player's PanelState.
     */
    private RecyclerView speakerRecycler;
    private TtsSpeakerAdapter speakerAdapter;

    private LinearLayout timerLayout = null;
    private LinearLayout timeListLayout = null;
    private LinearLayout timeRowLayout = null;

    private LinearLayout exitLayout = null;

    private TextView percentView;
    private View moreSpeakerView;

    /**
     * Stores the collaborators and the activity, prepares timerHandler and the default flags, and
     * reads wait state and timer mode after AppFlags.init has run. A stored wait state of 2 is
     * reset to 1 here through resetSpeakerState.
     */
    public ListenSettingPanel(TextViewerActivity activity, TextDraw textDraw,
                              ReaderControl readerControl, ReadTimeTracker readerEvents) {
        activityRef = new WeakReference<>(activity);
        this.textDraw = textDraw;
        this.readerControl = readerControl;
        this.readerListener = readerEvents;
        initHandler();

        initDefaults();

        Context context = activity;
        AppFlags.init(context);

        timerCode = AppUtil.dpToPxInt(timerCode);
        waitState = AppFlags.getWaitState();
        timerMode = AppFlags.getTimerMode();

        if (waitState == 2) {
            resetSpeakerState();
        }
    }// constructor

    private View blackLayout = null;

    /**
     * Custom timer dialog. A numeric EditText takes a number of minutes, and confirming turns it
     * into the activity's timer seconds and the three timer labels.
     */
    private void showTimerDialog() {
        if (activityRef.get() != null) {
            ActionDialog.ActionDialogBuilder builder = new ActionDialog.ActionDialogBuilder(
                    activityRef.get());
            builder.setTitle(R.string.read_timing_title);

            LinearLayout linearLayout = new LinearLayout(
                    activityRef.get());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout
                    .setPadding(AppUtil.dpToPxRounded(5.0F), AppUtil.dpToPxRounded(10.0F),
                            AppUtil.dpToPxRounded(5.0F), AppUtil.dpToPxRounded(10.0F));

            final EditText input = new EditText(activityRef.get());
            input.setBackgroundResource(R.drawable.search_word);
            input.setText("");
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            input.setMaxLines(1);
            input.setTextColor(activityRef.get().getResources()
                    .getColor(R.color.common_black));
            input.setTextSize(18);
            input.setGravity(Gravity.CENTER);
            linearLayout.addView(input);

            builder.setContentView(linearLayout);
            builder.setPositiveButton(R.string.common_btn_confirm,
                    new DialogInterface.OnClickListener() {

                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialog, int which) {
                            if (input != null) {
                                AppUtil.hideKeyboard(input);
                            }
                            dialog.dismiss();

                            if (input != null) {
                                final TextView timerText = (TextView) activityRef
                                        .get().findViewById(
                                                R.id.currentTime);
                                final TextView mTimerText = (TextView) activityRef
                                        .get().findViewById(
                                                R.id.currentTimemh);

                                final TextView timerText2 = (TextView) activityRef
                                        .get().findViewById(
                                                R.id.currentTime2);

                                // Confirm rules. Empty text, five or more digits, or more than
                                // 1440 minutes all become 24 hours (86400 seconds, shown as "1440"
                                // and "00"). A value from 1 to 1440 sets that many minutes; for
                                // example "7" gives 420 seconds shown as "07" and "00". A value of
                                // 0 shows the no-time text without changing the stored seconds.
                                // Text that fails to parse shows a toast.
                                String value = input.getText().toString()
                                        .trim();
                                // Both timer flags are cleared before the new value is written.
                                activityRef.get().setTimerFlagOn(false);
                                activityRef.get().setTimerFlagOff(false);
                                try {
                                    if (TextUtils.isEmpty(value)
                                            || value.length() >= 5
                                            || Long.valueOf(value) < 0) {
                                        activityRef.get().setTimerSeconds(
                                                24 * 60 * 60);
                                        activityRef.get().setTimerMinutes(24 * 60);
                                        mTimerText.setText(":");
                                        timerText.setText(24 * 60 + "");
                                        timerText2.setText("00");
                                    } else {
                                        if (value.length() >= 5
                                                || Long.valueOf(value) > 24 * 60) {
                                            activityRef.get()
                                                    .setTimerSeconds(24 * 60 * 60);
                                            activityRef.get().setTimerMinutes(24 * 60);
                                            mTimerText.setText(":");
                                            timerText.setText(24 * 60 + "");
                                            timerText2.setText("00");
                                        } else {
                                            int time = Integer.valueOf(value);
                                            if (time > 0) {
                                                activityRef.get().setTimerSeconds(
                                                        time * 60);
                                                activityRef.get().setTimerMinutes(time);
                                                mTimerText.setText(":");
                                                if (time < 10) {
                                                    timerText.setText("0" + time);
                                                } else {
                                                    timerText.setText(String
                                                            .valueOf(time));
                                                }
                                                timerText2.setText("00");
                                            } else {
                                                mTimerText
                                                        .setText(R.string.read_time_notime_show);
                                                timerText.setText("");
                                                timerText2.setText("");
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    ToastUtil.showToast(R.string.operate_invalid);
                                    mTimerText
                                            .setText(R.string.read_time_notime_show);
                                    timerText.setText("");
                                    timerText2.setText("");

                                }
                                // The countdown starts right away only when the player is in state
                                // 2; otherwise the seconds are just stored on the activity.
                                if (ttsPlayer != null && ttsPlayer
                                        .getState() == 2) {
                                    activityRef.get().showTimerCountdown(
                                            activityRef.get().getTimerSeconds());
                                }

                            }

                            updateStopWatchIcon();
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    if (input != null) {
                        AppUtil.hideKeyboard(input);
                    }
                    // Cancel clears the timer labels only when TTS is not active on the activity,
                    // and it leaves the stored seconds untouched.
                    if (activityRef.get() != null
                            && activityRef.get() instanceof TextViewerActivity
                            && !activityRef.get()
                            .isTtsActive()) {
                        final TextView timerText = (TextView) activityRef.get()
                                .findViewById(R.id.currentTime);
                        final TextView mTimerText = (TextView) activityRef
                                .get().findViewById(R.id.currentTimemh);

                        final TextView timerText2 = (TextView) activityRef
                                .get().findViewById(R.id.currentTime2);

                        timerText.setText("");
                        timerText2.setText("");
                        mTimerText.setText(R.string.read_time_notime_show);
                    }
                    dialog.dismiss();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });
            builder.show();
            AppUtil.setViewDelay(input, 0L);
        }
    }

    /**
     * Builds the exit confirmation and shows it on that first call, unless the activity is
     * finishing. Later calls find exitDialog already set and do nothing. Confirming stops listen
     * mode and notifies readerControl.
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            if (activityRef.get() != null) {
                TextView textView = new TextView(activityRef.get());
                textView.setTextColor(activityRef.get().getResources().getColor(R.color.uniform_new_gray));
                textView.setTextSize(14);
                textView.setPadding(56, 10, 10, 10);
                textView.setGravity(4);
                textView.setText(activityRef.get().getString(R.string.confirm_exit_listenmode));
                textView.setScrollContainer(true);
                final ConfirmDialog2 dialog = new ConfirmDialog2(activityRef.get(),
                        R.string.title_listen_dialog, textView, R.string.cancel,
                        R.string.common_btn_confirm
                );

                dialog.setListener(new ConfirmDialog2.CommonDialogListener() {
                    @Override
                    public void onCancel(int resultCode) {

                    }

                    @Override
                    public void onConfirm(int resultCode) {
                        stopListen();
                        readerControl.onListenStopped();
                        readerControl.refreshStatus();
                        dialog.dismiss();
                    }
                });

                exitDialog = dialog;
            }

            // 正在运行的activity才显示。避免后台弹出了
            if (exitDialog != null && !activityRef.get().isFinishing()) {
                exitDialog.show();
            }
        }

    }

    /**
     * Rebuilds the voice and speaker lists and the optional rows from a PanelState sent by the
     * player. It returns early until initViews has inflated the panel.
     */
    private void updateTtsPanel(TtsPlayer.PanelState state) {
        if (settingView == null) {
            return;
        }
        int count = TtsInitializer.getVoiceCount();
        // The voice list is shown only when TtsInitializer reports more than one voice, and the
        // player's current voice is marked as selected.
        ttsRecycler.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        if(count > 1){
            List<TtsVoice> list = TtsInitializer.getVoices();
            showAdapter.setDataArray(list);
            if(ttsPlayer!=null){
                TtsVoice voice = ttsPlayer.getCurrentVoice();
                showAdapter.setSelectItem(voice);
            }
        }

        int typeCode = state.voiceType ;
        String code = state.voiceCode ;


        // Speakers are shown only when they are enabled and the list is non-empty. The selected
        // speaker is the one whose key equals AppFlags.getVoiceKey for the state's voice type and
        // code, or the first speaker if none matches.
        boolean openSpeaker = state.speakerEnabled && state.speakers!=null && state.speakers.size() > 0;
        moreSpeakerView.setVisibility(state.showMoreSpeaker ? View.VISIBLE : View.GONE);
        speakerRecycler.setVisibility(openSpeaker  ? View.VISIBLE : View.GONE);
        speakerLine.setVisibility(openSpeaker ? View.VISIBLE : View.GONE);

        if(openSpeaker){
            speakerAdapter.setDataArray(state.speakers);
            String voiceName = AppFlags.getVoiceKey(typeCode,code);

            TtsPlayer.SpeakerItem defaultItem = state.speakers.get(0);
            for (TtsPlayer.SpeakerItem item : state.speakers) {
                if(item.key.equals(voiceName)){
                    defaultItem = item ;
                    break;
                }
            }
            speakerAdapter.setSelectItem(defaultItem);
        }
        // The speed row with its divider, and the offline setting entry, follow the state's flags.
        speedRow.setVisibility(state.showSpeed ? View.VISIBLE : View.GONE);
        speedLine.setVisibility(state.showSpeed ? View.VISIBLE : View.GONE);

        offlineSettingView.setVisibility(state.showOfflineSetting ? View.VISIBLE : View.GONE);
    }

    /**
     * With next true the player starts with play; with next false it continues with resume.
     * Without a player nothing happens.
     */
    private void playOrResume(boolean next) {
        if (ttsPlayer != null) {
            if (next) {
                ttsPlayer.play();
            } else {
                ttsPlayer.resume();
            }
        }
    }

    /**
     * Changing voice stops speech, clears highlighting through a layout reset, stores the current
     * speed again, sets the new voice, and refreshes the skin and the timer display. The click
     * handler in initViews then restarts with startWithFocus(false, true).
     */
    private void switchSpeaker(TtsVoice voice) {
        ttsStarted = false;
        if (ttsPlayer != null) {
            ttsPlayer.stop();
            if (textDraw != null) {
                textDraw.resetLayout();
                textDraw.invalidate();
            }
        }
        AppFlags.setSpeed(AppFlags.getSpeed());
        if (ttsPlayer != null) {
            ttsPlayer.setVoice(voice);
        }

        refreshTheme();
        refreshTimerDisplayDelayed();
    }

    /**
     * Marks a speaker as set up and stores wait state 1 both in the field and in AppFlags.
     */
    private void resetSpeakerState() {
        ttsStarted = true;
        waitState = 1;
        AppFlags.setWaitState(1);
    }

    /**
     * Switches speaker within the current voice. Speech is stopped when the state is not 0, then
     * the speaker is set and play is called.
     */
    private void switchVoice(TtsPlayer.SpeakerItem speakerItem) {
        TtsPlayerBase player = ttsPlayer;
        if (player != null) {
            if (player.getState() != 0) {
                ttsPlayer.stopSpeaking();
            }
            ttsPlayer.setSpeakerItem(speakerItem);
            ttsPlayer.play();
        }
    }

    private boolean isPlayerNull() {
        return ttsPlayer == null;
    }

    /**
     * Removes every what value that timerHandler handles or that startListening posts to it.
     */
    private void clearMessages() {
        timerHandler.removeMessages(MSG_TICK);
        timerHandler.removeMessages(MSG_PROGRESS);
        timerHandler.removeMessages(MSG_TIMER);
        timerHandler.removeMessages(MSG_START);
        timerHandler.removeMessages(MSG_STOP_CHECK);
        timerHandler.removeMessages(MSG_REMOVE_PENDING);
        timerHandler.removeMessages(MSG_RESUME);
        timerHandler.removeMessages(MSG_SHOW_WAITING);
    }

    /**
     * Applies theme index 0 for the day skin and 1 for the night skin, as reported by AppSettings.
     */
    private void updateBackground(boolean isDay) {
        ThemeUtil.applyTheme(settingView, AppSettings.getInstance().isDayMode() ? 0 : 1);
    }

    /**
     * Creates the player and wires its panel listener, so every PanelState change reaches
     * updateTtsPanel.
     */
    private TtsPlayer createPlayer() {
        TtsPlayer player = new TtsPlayer(activityRef.get());
        player.setPanelListener(new TtsPlayer.PanelListener() {
            @Override
            public void onPanelStateChanged(TtsPlayer.PanelState state) {
                updateTtsPanel(state);
            }
        });
        return player;
    }

    /**
     * Chooses the highlighted timer button from the activity's minutes and recolours the divider
     * lines for the day or night skin. In day mode, 0 minutes highlights no-time only while TTS is
     * not active. In night mode, an idle activity with 0 minutes highlights no-time, and any other
     * case maps minutes the same way as day mode. Unmatched minutes pass -1, which
     * setTimerButtonState ignores.
     */
    private void updateTimerButtons(boolean isDay) {
        if (activityRef.get() != null) {
            if (AppSettings.getInstance().isDayMode()) {
                if (!activityRef.get().isTtsActive() && activityRef.get().getTimerMinutes() == 0)
                    setTimerButtonState(0, true);
                else if (activityRef.get().getTimerMinutes() == 10)
                    setTimerButtonState(10, true);
                else if (activityRef.get().getTimerMinutes() == 20)
                    setTimerButtonState(20, true);
                else if (activityRef.get().getTimerMinutes() == 30)
                    setTimerButtonState(30, true);
                else if (activityRef.get().getTimerMinutes() == 45)
                    setTimerButtonState(45, true);
                else if (activityRef.get().getTimerMinutes() == 60)
                    setTimerButtonState(60, true);
                else
                    setTimerButtonState(-1, true);

                if (speedLine != null)
                    speedLine.setBackgroundColor(speedLine.getResources().getColor(
                            R.color.uniform_line));
                if (speakerLine != null)
                    speakerLine.setBackgroundColor(speakerLine.getResources().getColor(
                            R.color.uniform_line));
                if (thirdLine != null)
                    thirdLine.setBackgroundColor(thirdLine.getResources().getColor(
                            R.color.uniform_line));


            } else {
                if (speedLine != null)
                    speedLine.setBackgroundColor(speedLine.getResources().getColor(
                            R.color.night_textread_line));
                if (speakerLine != null)
                    speakerLine.setBackgroundColor(speakerLine.getResources().getColor(
                            R.color.night_textread_line));
                if (thirdLine != null)
                    thirdLine.setBackgroundColor(thirdLine.getResources().getColor(
                            R.color.night_textread_line));

                if (activityRef.get() != null
                        && (activityRef.get().isTtsActive() || activityRef.get().getTimerMinutes() != 0)) {
                    if (activityRef.get().getTimerMinutes() == 10)
                        setTimerButtonState(10, false);
                    else if (activityRef.get().getTimerMinutes() == 20)
                        setTimerButtonState(20, false);
                    else if (activityRef.get().getTimerMinutes() == 30)
                        setTimerButtonState(30, false);
                    else if (activityRef.get().getTimerMinutes() == 45)
                        setTimerButtonState(45, false);
                    else if (activityRef.get().getTimerMinutes() == 60)
                        setTimerButtonState(60, false);
                    else
                        setTimerButtonState(-1, true);

                } else {
                    setTimerButtonState(0, false);
                }

            }
        }

        updateStopWatchIcon();

    }

    /**
     * Clears queued messages and drops the handler. Only initHandler builds a new one, and it runs
     * in the constructor.
     */
    private void releaseHandler() {
        if (timerHandler == null) {
            return;
        }
        clearMessages();
        timerHandler = null;
    }

    /**
     * Only a TextReaderActivity gets setTitleVisible. stopListening passes false and the play path
     * of startListening passes true.
     */
    private void notifyActivity(boolean hidden) {
        if (activityRef.get() == null) {
            return;
        }
        if (!(activityRef.get() instanceof TextReaderActivity)) {
            return;
        }
        activityRef.get().setTitleVisible(hidden);
    }

    /**
     * Finishes the player only when it is not active.
     */
    private void stopPlayer(TtsPlayerBase player) {
        if (player != null && !isPlaying(player)) {
            player.finish();
        }
    }

    /**
     * Sets the panel background for the day or night skin. Before initViews, settingView is null,
     * and the resulting exception is caught and printed.
     */
    private void applySkin() {
        try {
            if (AppSettings.getInstance().isDayMode()) {
                settingView.setBackgroundResource(
                        R.color.uniform_block);
            } else {
                settingView.setBackgroundResource(
                        R.color.night_main_color);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops listen mode and then notifies readerControl. The back key uses it when the panel is
     * not visible.
     */
    private void stopListenAndHide() {
        stopListen();
        readerControl.onListenStopped();
        readerControl.refreshStatus();
    }

    /**
     * Maps the TextDraw fraction onto the seek bar and the percent label. For example, 0.5374 sets
     * progress 537 and the text "53.7%".
     */
    private void updateProgressBar() {
        try {
            if (activityRef.get() != null) {
                if (progressSeekBar != null) {
                    progressSeekBar.setProgress(Math.round(textDraw.getProgressFraction() * 1000));
                }
                TextView textView = (TextView) activityRef.get().findViewById(R.id.TextViewPercent);
                if (textView != null) {
                    DecimalFormat df = new DecimalFormat("###0.0");
                    textView.setText(df.format(textDraw.getProgressFraction() * 100) + "%");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats seconds as mm:ss; for example, 125 gives "02:05". Values above 3600 give an empty
     * string and negatives give "00:00". Exactly 3600 is the only input with an hour part, giving
     * "01:00:00".
     */
    private String formatTime(int timer) {
        int hour = timer / 3600;
        String time;
        if (timer > 3600) {
            time = "";
        } else if (timer < 0) {
            time = "00:00";
        } else {
            int minute = timer / 60;
            int second = timer % 60;
            if (hour == 0) {
                time = (minute < 10 ? "0" + minute : String.valueOf(minute))
                        + ":"
                        + (second < 10 ? "0" + second : String.valueOf(second));
            } else {
                time = (hour < 10 ? "0" + hour : String.valueOf(hour))
                        + ":"
                        + (minute < 10 ? "0" + minute : String.valueOf(minute))
                        + ":"
                        + (second < 10 ? "0" + second : String.valueOf(second));
            }
        }
        return time;
    }

    /**
     * A non-zero timer shows the selecting watch drawable in both skins. Zero shows the idle
     * drawable for the day or night skin.
     */
    private void updateStopWatchIcon() {
        try {
            if (AppSettings.getInstance().isDayMode()) {
                if (activityRef.get() == null)
                    return;
                if (activityRef.get().getTimerMinutes() != 0) {
                    activityRef.get().findViewById(R.id.img_stop_watch)
                            .setBackgroundResource(
                                    R.drawable.dn_day_bt_watch_selecting);
                } else {
                    activityRef.get().findViewById(R.id.img_stop_watch)
                            .setBackgroundResource(
                                    R.drawable.dn_day_btn_stop_watch);
                }

            } else {
                if (activityRef.get() == null)
                    return;
                if (activityRef.get().getTimerMinutes() != 0) {
                    activityRef.get().findViewById(R.id.img_stop_watch)
                            .setBackgroundResource(
                                    R.drawable.dn_day_bt_watch_selecting);
                } else {
                    activityRef.get().findViewById(R.id.img_stop_watch)
                            .setBackgroundResource(
                                    R.drawable.dn_night_btn_stop_watch);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds timerHandler only once. Messages are ignored while there is no player. Each handled
     * message first removes queued copies of its own what value, so duplicates posted before it
     * are discarded. What values without a case do nothing further.
     */
    private void initHandler() {

        if (timerHandler != null)
            return;
        timerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (isPlayerNull()) {
                    return;
                }

                timerHandler.removeMessages(msg.what);
                switch (msg.what) {
                    // Shows the activity's waiting state unless it is already showing.
                    case MSG_SHOW_WAITING:
                        if (activityRef.get() != null && !activityRef.get().isWaiting()) {

                            activityRef.get().showWaiting(true, 0);
                        }
                        break;
                    // MSG_TICK repeats every second until it is removed by clearMessages,
                    // hideListenPanel, clearTimerMessagesAll or MSG_REMOVE_PENDING.
                    case MSG_TICK:
                        onTick();
                        timerHandler.sendEmptyMessageDelayed(MSG_TICK, 1000);
                        break;
                    case MSG_TIMER:
                        onCountdownTick();
                        break;
                    // Resets the speaker state, turns on auto resume and starts listening without
                    // the music check, because statusBarVisible is false.
                    case MSG_START:
                        resetSpeakerState();
                        if (ttsPlayer != null) {
                            ttsPlayer.setAutoResume(true);
                        }
                        startListening(false, false);
                        break;
                    // Queues MSG_STOP_CHECK in 10 s and restarts the tick loop in 2 s, then syncs
                    // readerControl.
                    case MSG_RESUME:
                        timerHandler.sendEmptyMessageDelayed(MSG_STOP_CHECK, 10000);
                        timerHandler.sendEmptyMessageDelayed(MSG_TICK, 2000);
                        syncReaderState();
                        break;
                    // Stops the tick loop and the stop check, then syncs readerControl.
                    case MSG_REMOVE_PENDING:
                        timerHandler.removeMessages(MSG_TICK);
                        timerHandler.removeMessages(MSG_STOP_CHECK);
                        syncReaderState();
                        break;
                }
            }
        };
    }

    /**
     * Inflates the panel from its ViewStub the first time and binds the controls. Later calls
     * return at once because settingView is already set.
     */
    private void initViews() {
        if (settingView == null) {

            final TextViewerActivity activity = activityRef.get();
            // A ViewStub can be inflated only once, since inflating replaces it in the layout; the
            // settingView check above keeps this from running twice.
            settingView = ((ViewStub) activity.findViewById(R.id.stub_listen_setting)).inflate();

            topLayoutInner = (LinearLayout) activity
                    .findViewById(R.id.LinearLayouttop1);
            blackLayout = activity.findViewById(R.id.layout_black);
            ttsRecycler =  (RecyclerView)activity.findViewById(R.id.tts);
            showAdapter = new TtsShowAdapter(activity);
            showAdapter.setItemClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {

                    // The clicked voice comes from the view tag. Clicking the voice that is
                    // already current does nothing.
                    TtsVoice voice = (TtsVoice) v.getTag(R.id.style_click_wrap_data);
                    if(ttsPlayer!=null && ttsPlayer.getCurrentVoice() == voice){
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return ;
                    }

                    switchSpeaker(voice);

                    // firstPlay true makes startListening play at once instead of re-paging first.
                    startWithFocus(false, true);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            ttsRecycler.setAdapter(showAdapter);
            ttsRecycler.setLayoutManager(new LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false));


            topLayout = activity
                    .findViewById(R.id.LinearLayouttop);

            percentView =  (TextView) activity
                    .findViewById(R.id.TextViewPercent);

            moreSpeakerView = activity.findViewById(R.id.more_speaker);
            moreSpeakerView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if(ttsPlayer!=null){
                        ttsPlayer.openMoreSpeakers();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            speakerRecycler = (RecyclerView) activity.findViewById(R.id.speaker);
            speakerAdapter = new TtsSpeakerAdapter(activity);
            speakerRecycler.setAdapter(speakerAdapter);
            speakerAdapter.setItemClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The speaker is marked in the list before the player switches, so the list
                    // shows the new choice even while speech restarts.
                    TtsPlayer.SpeakerItem speakerItem = (TtsPlayer.SpeakerItem) v.getTag(R.id.style_click_wrap_data);
                    speakerAdapter.setSelectItem(speakerItem);
                    speakerAdapter.notifyDataSetChanged();
                    switchVoice(speakerItem);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            speakerRecycler.setLayoutManager(new LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false));


            progressSeekBar = (SeekBar) activityRef.get().findViewById(
                    R.id.listen_progress_seekBar);
            progressSeekBar.setOnSeekBarChangeListener(progressListener);

            speedRow = activity
                    .findViewById(R.id.ll_speed);

            speedLine = activity.findViewById(R.id.line_speed);
            speedLine = activity.findViewById(R.id.line_speed);
            speakerLine =  activity
                    .findViewById(R.id.line_speaker);
            thirdLine =  activity
                    .findViewById(R.id.line3);

            exitLayout = (LinearLayout) activity
                    .findViewById(R.id.layout_exit_read);
            exitLayout.setOnClickListener(exitClickListener);

            timerLayout = (LinearLayout) activityRef.get().findViewById(R.id.ll_newTimer);
            // With timer mode 2, the timer row is indented by 51 dp.
            timerLayout.setPadding(AppUtil.dpToPxInt(AppFlags.getTimerMode() == 2 ? 51.0F : 0.0F), 0, 0, 0);
            timerLayout.setOnClickListener(timerToggleListener);

            time30Button = (Button) activityRef.get().findViewById(R.id.time_30);
            time30Button.setOnClickListener(timeClickListener);
            time60Button = (Button) activityRef.get().findViewById(R.id.time_60);
            time60Button.setOnClickListener(timeClickListener);
            time90Button = (Button) activityRef.get().findViewById(R.id.time_90);
            time90Button.setOnClickListener(timeClickListener);
            time120Button = (Button) activityRef.get().findViewById(R.id.time_120);
            time120Button.setOnClickListener(timeClickListener);
            timeNoTimeButton = (Button) activityRef.get().findViewById(R.id.time_notime);
            timeNoTimeButton.setOnClickListener(timeClickListener);
            timeCustomButton = (Button) activityRef.get().findViewById(R.id.time_custom);
            timeCustomButton.setOnClickListener(timeClickListener);

            slowLabel = (TextView) activityRef.get().findViewById(
                    R.id.label_slow);
            progressText = (TextView) activityRef.get().findViewById(
                    R.id.progress);
            rapidLabel = (TextView) activityRef.get().findViewById(
                    R.id.label_rapid);
            rapidLabel.setOnClickListener(speedClickListener);
            slowLabel.setOnClickListener(speedClickListener);
            // The skin and the timer styles are applied only after the buttons above have been
            // looked up, because setButtonStyle skips null buttons.
            applySkin();
            updateTimerButtons(false);

            offlineSettingView = (TextView) settingView.findViewById(R.id.offline_setting);
            offlineSettingView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Opens the system TTS settings for a result. It records whether the player
                    // was in state 2 so onActivityResult can resume it, and pauses it. A missing
                    // player throws here and the exception is caught.
                    Intent intent = new Intent();
                    intent.setAction("com.android.settings.TTS_SETTINGS");
                    activity.startActivityForResult(intent, REQUEST_TTS_SETTINGS);
                    try {
                        openedTtsSettings = ttsPlayer.getState() == 2;

                        if (ttsPlayer.getState() == 2) {
                            ttsPlayer.pause();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * Applies a timer value in seconds. Without active TTS, a positive value is stored and shown
     * as minutes and seconds, a player in state 3 is resumed, and the countdown starts; 0 or
     * below, other than -1, clears the timer. With active TTS, 0 highlights no-time and clears the
     * timer, and other values except -1 are stored, starting the countdown only in state 2.
     */
    private void setTimer(int timer) {

        if (activityRef.get() == null) {
            return;
        }
        final TextView timerText = (TextView) activityRef
                .get().findViewById(R.id.currentTime);
        final TextView mTimerText = (TextView) activityRef
                .get().findViewById(R.id.currentTimemh);

        final TextView timerText2 = (TextView) activityRef
                .get().findViewById(R.id.currentTime2);

        if (!activityRef.get().isTtsActive()) {
            if (timer <= 0) {
                if (timer != -1) {
                    activityRef.get().setTimerSeconds(0);
                    activityRef.get().setTimerMinutes(0);
                    mTimerText.setText(R.string.read_time_notime_show);
                    timerText.setText("");
                    timerText2.setText("");
                }
            } else {
                activityRef.get().setTimerSeconds(timer);
                activityRef.get().setTimerMinutes(timer / 60);
                mTimerText.setText(":");
                // For example, 1200 seconds stores 20 minutes and shows "20" and "00"; 600 seconds
                // shows "10" and "00".
                int temp = timer / 60;
                if (temp < 10) {
                    timerText.setText("0" + temp);
                } else {
                    timerText.setText(String.valueOf(temp));
                }
                temp = timer % 60;
                if (temp < 10) {
                    timerText2.setText("0" + temp);
                } else {
                    timerText2.setText(String.valueOf(temp));
                }

                if (ttsPlayer != null && ttsPlayer
                        .getState() == 3) {
                    ttsPlayer.resume();
                }

                activityRef.get().showTimerCountdown(timer);

            }

        } else {

            // With active TTS, 0 restyles the six buttons directly for the current skin, clears
            // the timer and closes the list.
            if (timer == 0) {
                if (AppSettings.getInstance().isDayMode()) {
                    time30Button.setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                    time60Button.setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                    time90Button.setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                    time120Button.setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                    timeNoTimeButton.setBackgroundResource(R.drawable.dn_day_stop_time_select);
                    timeCustomButton.setBackgroundResource(R.drawable.dn_day_reset_time_nor);


                } else {
                    time30Button.setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                    time60Button.setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                    time90Button.setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                    time120Button.setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                    timeNoTimeButton.setBackgroundResource(R.drawable.dn_night_stop_time_select);
                    timeCustomButton.setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                }

                clearTimer();
                activityRef.get().findViewById(R.id.ll_time_list).setVisibility(
                        View.GONE);
            } else if (timer != -1) {
                // Both timer flags are cleared before a new value is stored.
                activityRef.get().setTimerFlagOn(false);
                activityRef.get().setTimerFlagOff(false);
                if (timer <= 0) {
                    activityRef.get().setTimerSeconds(0);
                    activityRef.get().setTimerMinutes(0);
                    mTimerText.setText(R.string.read_time_notime_show);
                    timerText.setText("");
                    timerText2.setText("");
                } else {
                    activityRef.get().setTimerSeconds(timer);
                    activityRef.get().setTimerMinutes(timer / 60);
                    mTimerText.setText(":");
                    int temp = timer / 60;
                    if (temp < 10) {
                        timerText.setText("0" + temp);
                    } else {
                        timerText.setText(String.valueOf(temp));
                    }
                    temp = timer % 60;
                    if (temp < 10) {
                        timerText2.setText("0" + temp);
                    } else {
                        timerText2.setText(String.valueOf(temp));
                    }

                    if (ttsPlayer != null && ttsPlayer.getState() == 2) {
                        activityRef.get().showTimerCountdown(timer);
                    }
                }
            }
        }

        // The case value is timer / 60 with Java's truncating division. 1800 gives 30 and 3600
        // gives 60, while 1200 and 2700 hit default and are styled by the updateTimerButtons call
        // at the end. A timer of -1 gives 0 and takes the no-timer case.
        if (AppSettings.getInstance().isDayMode()) {
            switch (timer / 60) {
                case -1:
                    setTimerButtonState(-1, true);
                    // 自定义
                    showTimerDialog();
                    break;
                case 0:
                    // 不计时
                    setTimerButtonState(0, true);
                    clearTimer();
                    break;
                case 15:
                case 30:
                case 60:
                case 90:
                    setTimerButtonState(timer / 60, true);
                    break;
                default:
                    break;
            }

        } else {

            switch (timer / 60) {
                case -1:
                    setTimerButtonState(-1, false);
                    // 自定义
                    showTimerDialog();

                    break;
                case 0:
                    // 不计时
                    setTimerButtonState(0, false);
                    clearTimer();
                    break;
                case 15:
                case 30:
                case 60:
                case 90:
                    setTimerButtonState(timer / 60, false);

                    break;
                default:
                    break;
            }
        }
        // Closing the list and running updateTimerButtons again makes the highlight follow the
        // stored minutes, whichever case ran above.
        activityRef.get().findViewById(R.id.ll_time_list).setVisibility(
                View.GONE);
        updateTimerButtons(true);

    }

    private View speedRow = null;
    private View thirdLine;
    private View speakerLine;

    /**
     * A player counts as playing when it is non-null and isActive reports true.
     */
    private boolean isPlaying(TtsPlayerBase player) {
        return player!=null && player.isActive();
    }

    /**
     * Refreshes the progress bar and the speed label and shows the inner top row. force hides the
     * panel instead of showing it.
     */
    private void refreshUi(boolean isDay, boolean force) {
        updateProgressBar();
        int num = AppFlags.getSpeed();
        progressText.setText(String.valueOf(num));
        topLayoutInner.setVisibility(View.VISIBLE);
        settingView.setVisibility(force ? View.GONE : View.VISIBLE);
    }

    /**
     * Gives up the audio focus held through audioFocusListener; it is the counterpart of
     * requestFocus.
     */
    private void abandonFocus() {
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity == null) {
            return;
        }
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(audioFocusListener);
    }

    /**
     * Unfreezes TextDraw and invalidates it after ViewUtil.getPostDelay(2). The runnable checks
     * again for a released TextDraw when it runs.
     */
    private void redrawText(boolean scrolled) {

        if (textDraw == null)
            return;
        textDraw.setFrozen(false);
        textDraw.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (textDraw != null)
                            textDraw.invalidate();
                    }
                }, ViewUtil.getPostDelay(2));
    }

    /**
     * Runs refreshTimerDisplay(false) 800 ms later on TextDraw's queue and swallows any exception.
     * Seeking, speed changes and voice changes use it so playback can restart afterwards.
     */
    private void refreshTimerDisplayDelayed() {
        if (textDraw == null)
            return;
        textDraw.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    refreshTimerDisplay(false);
                } catch (Exception e) {
                }
            }
        }, 800);
    }

    private void pausePlayer() {
        if (ttsPlayer != null)
            ttsPlayer.pause();
    }

    /**
     * Requests focus for the music stream with AUDIOFOCUS_GAIN. Later focus changes reach
     * audioFocusListener, which pauses and resumes the player.
     */
    private void requestFocus() {
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity == null) {
            return;
        }
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        // 请求音频焦点
        am.requestAudioFocus(
                audioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        if (AppConfig.DEBUG) {
            LogUtil.d("========================绑定了AudioFocus==========");
        }
    }

    /**
     * Highlights one timer button for a status of 0, 10, 20, 30, 45 or 60 and gives the others the
     * plain style. Any other status leaves every button as it was.
     */
    private void setTimerButtonState(int status, boolean isDay) {
        switch (status) {
            case 0:
                try {
                    setButtonStyle(time30Button, isDay, false);
                    setButtonStyle(time60Button, isDay, false);
                    setButtonStyle(time90Button, isDay, false);
                    setButtonStyle(time120Button, isDay, false);
                    setButtonStyle(timeCustomButton, isDay, false);
                    setButtonStyle(timeNoTimeButton, isDay, true);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10:
                try {
                    setButtonStyle(time30Button, isDay, false);
                    setButtonStyle(time60Button, isDay, false);
                    setButtonStyle(time90Button, isDay, false);
                    setButtonStyle(time120Button, isDay, true);
                    setButtonStyle(timeCustomButton, isDay, false);
                    setButtonStyle(timeNoTimeButton, isDay, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 20:
                try {
                    setButtonStyle(time30Button, isDay, true);
                    setButtonStyle(time60Button, isDay, false);
                    setButtonStyle(time90Button, isDay, false);
                    setButtonStyle(time120Button, isDay, false);
                    setButtonStyle(timeCustomButton, isDay, false);
                    setButtonStyle(timeNoTimeButton, isDay, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 30:
                try {
                    setButtonStyle(time30Button, isDay, false);
                    setButtonStyle(time60Button, isDay, true);
                    setButtonStyle(time90Button, isDay, false);
                    setButtonStyle(time120Button, isDay, false);
                    setButtonStyle(timeCustomButton, isDay, false);
                    setButtonStyle(timeNoTimeButton, isDay, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 45:
                try {
                    setButtonStyle(time30Button, isDay, false);
                    setButtonStyle(time60Button, isDay, false);
                    setButtonStyle(time90Button, isDay, true);
                    setButtonStyle(time120Button, isDay, false);
                    setButtonStyle(timeCustomButton, isDay, false);
                    setButtonStyle(timeNoTimeButton, isDay, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 60:
                try {
                    setButtonStyle(time30Button, isDay, false);
                    setButtonStyle(time60Button, isDay, false);
                    setButtonStyle(time90Button, isDay, false);
                    setButtonStyle(time120Button, isDay, false);
                    setButtonStyle(timeCustomButton, isDay, true);
                    setButtonStyle(timeNoTimeButton, isDay, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }

    }

    /**
     * Used for player event code 3. While the activity is waiting it stops speech; otherwise it
     * pauses a player whose state is not 0.
     */
    public void cancelWait() {
        if ((activityRef.get() != null) && activityRef.get().isWaiting()) {
            stopListening(false, true);
        } else if (ttsPlayer != null && ttsPlayer.getState() != 0) {
            pausePlayer();
        }
    }

    /**
     * Stops the tick loop, removes the progress message only when the player is not speaking, and
     * then pauses.
     */
    public void clearTimerMessagesAll() {
        if (timerHandler != null) {
            if (ttsPlayer != null && !ttsPlayer.isSpeaking()) {
                timerHandler.removeMessages(MSG_PROGRESS);
            }
            timerHandler.removeMessages(MSG_TICK);
        }
        if (ttsPlayer != null) {
            pausePlayer();
        }
    }

    /**
     * Entry point for playback. On first use it creates the player and attaches ttsListener, then
     * takes audio focus and starts, returning startListening's result.
     */
    public boolean startWithFocus(boolean statusBarVisible, boolean firstPlay) {
        if (ttsPlayer == null) {
            ttsPlayer = createPlayer();
            ttsPlayer.setTtsCallback(ttsListener);
        }
        requestFocus();
        return startListening(statusBarVisible, firstPlay);
    }

    /**
     * Reapplies the panel background and the timer button styles.
     */
    public void refreshTheme() {
        applySkin();
        updateTimerButtons(false);
    }

    /**
     * Full teardown. Focus, the timer, the pending timer and the queued messages are released
     * first, and wait state 2 is stored if a speaker was set up. With no player the method returns
     * there and skips readerControl. Otherwise the player is stopped if needed, the panel is
     * hidden, and the player is released and detached. TextDraw then leaves play-book mode, and
     * readerControl is told that listening stopped and exited.
     */
    public void stopListen() {
        abandonFocus();
        clearTimer();
        if (activityRef.get() != null) {
            activityRef.get().setPendingTimer(0);
        }
        clearMessages();

        if (ttsStarted) {
            AppFlags.setWaitState(2);
        }

        TtsPlayerBase player = ttsPlayer;

        if (player == null) return;

        if (player != null) {
            if (player.getState() != 0) {
                stopListening(true, true);
            }
            hideListenPanel(true);
            // The callback and the span are detached after release, so the released player no
            // longer holds ttsListener or the text span.
            ttsPlayer.release(false);
            ttsPlayer.setTtsCallback(null);
            ttsPlayer.setTextSpan(null);
        }
        ttsPlayer = null;

        if (textDraw != null) {
            textDraw.setPlayBookMode(false);
            textDraw.setListenSettingHide(false);
        }

        readerControl.refreshStatus();
        readerControl.onListenStopped();
        readerControl.onListenExit();
    }

    /**
     * Shows a stored countdown again when TTS is not active and seconds remain; for example, 95
     * seconds shows "01" and "35".
     */
    public void restoreTimerDisplay() {
        if (activityRef.get() == null) {
            return;
        }
        final TextView timerText = (TextView) activityRef
                .get().findViewById(R.id.currentTime);
        final TextView mTimerText = (TextView) activityRef
                .get().findViewById(R.id.currentTimemh);

        final TextView timerText2 = (TextView) activityRef
                .get().findViewById(R.id.currentTime2);
        if (!activityRef.get().isTtsActive()) {
            int second = activityRef.get().getTimerSeconds();
            if (second > 0) {
                activityRef.get().setTimerFlagOn(true);
                activityRef.get().setTimerFlagOff(false);
                activityRef.get().showTimerCountdown(second);
                int temp;
                mTimerText.setText(":");
                temp = second / 60;
                if (temp < 10) {
                    timerText.setText("0" + temp);
                } else {
                    timerText.setText(String.valueOf(temp));
                }
                temp = second % 60;
                if (temp < 10) {
                    timerText2.setText("0" + temp);
                } else {
                    timerText2.setText(String.valueOf(temp));
                }
            }
        }
    }

    /**
     * Reapplies the skin only while the activity is still present.
     */
    public void onSkinChanged() {
        if (activityRef.get() == null) {
            return;
        }
        applySkin();
    }

    /**
     * Syncs the timer labels with the activity and then acts on the player state. Without active
     * TTS, positive seconds restart the countdown display and zero clears it. With a running
     * timer, the seconds are shown again, or set to "00" and "00" at zero. Then state 0 with an
     * active player starts listening again and notifies readerControl, state 3 resumes, and state
     * 4 stops listen mode.
     */
    public void refreshTimerDisplay(boolean isDay) {
        if (ttsPlayer == null) {
            return;
        }
        if (activityRef.get() != null) {
            final TextView timerText = (TextView) activityRef.get()
                    .findViewById(R.id.currentTime);
            final TextView mTimerText = (TextView) activityRef
                    .get().findViewById(R.id.currentTimemh);

            final TextView timerText2 = (TextView) activityRef
                    .get().findViewById(R.id.currentTime2);

            if (timerText != null && mTimerText != null && timerText2 != null) {
                if (!activityRef.get().isTtsActive()) {
                    int second = activityRef.get().getTimerSeconds();
                    if (second > 0) {
                        activityRef.get().setTimerFlagOn(true);
                        activityRef.get().setTimerFlagOff(false);
                        activityRef.get().showTimerCountdown(second);
                        int temp;
                        mTimerText.setText(":");
                        temp = second / 60;
                        if (temp < 10) {
                            timerText.setText("0" + temp);
                        } else {
                            timerText.setText(String.valueOf(temp));
                        }
                        temp = second % 60;
                        if (temp < 10) {
                            timerText2.setText("0" + temp);
                        } else {
                            timerText2.setText(String.valueOf(temp));
                        }
                    } else {
                        activityRef.get().setTimerFlagOn(false);
                        activityRef.get().setTimerFlagOff(false);
                        activityRef.get().clearTimerState();
                        timerText.setText("");
                        timerText2.setText("");
                        mTimerText.setText(R.string.read_time_notime_show);
                    }

                } else {
                    if (activityRef.get().isTimerRunning()) {
                        int second = activityRef.get().getTimerSeconds();
                        if (second > 0) {
                            activityRef.get().showTimerCountdown(second);
                            int temp;
                            temp = second / 60;
                            if (temp < 10) {
                                timerText.setText("0" + temp);
                            } else {
                                timerText.setText(String.valueOf(temp));
                            }
                            temp = second % 60;
                            if (temp < 10) {
                                timerText2.setText("0" + temp);
                            } else {
                                timerText2.setText(String.valueOf(temp));
                            }
                            activityRef.get().setTimerFlagOn(true);
                            activityRef.get().setTimerFlagOff(false);
                        } else {
                            activityRef.get().setTimerFlagOn(false);
                            activityRef.get().setTimerFlagOff(false);
                            activityRef.get().clearTimerState();
                            timerText.setText("00");
                            timerText2.setText("00");
                        }
                    }

                }
            }

        }


        int state = ttsPlayer.getState() ;

        switch (state)
        {
            case 0:
            case 3:
                if (ttsPlayer != null) {
                    if (ttsPlayer.getState() == 0) {

                        if (!isPlaying(ttsPlayer)) {
                            onStopped(ttsPlayer);
                        } else {
                            // In flip mode 0, an unloaded page is first moved to TextDraw's
                            // current offset before listening restarts.
                            if (AppSettings.getInstance().getFlipMode() == 0 && !textDraw.isPageLoaded()) {
                                textDraw.seekTo((int) textDraw
                                        .getCurrentOffset());
                                startListening(isDay, false);
                            } else {
                                startListening(isDay, false);
                            }

                            readerControl.onListenStarted(0);
                        }
                    } else {
                        if (ttsPlayer != null) {
                            playOrResume(false);
                            syncReaderState();
                        }
                    }
                }
                break;
            case 4:
                stopListen();
                break;
        }
    }

    public void setTextDraw2(TextDraw textDraw) {
        this.textDraw = textDraw;
    }

    /**
     * Resets both timer flags, the seconds, the minutes and the activity's timer state, then the
     * three labels. If a label is missing, the state is still reset and only the label text is
     * skipped.
     */
    public void clearTimer() {
        if (activityRef.get() != null) {
            activityRef.get().setTimerFlagOn(false);
            activityRef.get().setTimerFlagOff(false);
            activityRef.get().setTimerSeconds(0);
            activityRef.get().setTimerMinutes(0);
            activityRef.get().clearTimerState();
            final TextView timerText = (TextView) activityRef
                    .get().findViewById(R.id.currentTime);
            final TextView mTimerText = (TextView) activityRef
                    .get().findViewById(R.id.currentTimemh);

            final TextView timerText2 = (TextView) activityRef
                    .get().findViewById(R.id.currentTime2);
            if (timerText == null || mTimerText == null || timerText2 == null)
                return;
            timerText.setText("");
            timerText2.setText("");
            mTimerText.setText(R.string.read_time_notime_show);
        }
    }

    /**
     * Resumes an existing player and does nothing without one.
     */
    public void resumePlayer() {
        TtsPlayerBase player = ttsPlayer;
        if (player == null) return;
        if (player != null) {
            playOrResume(false);
        }
    }

    public void setDayMode(boolean dayMode) {
        this.dayMode = dayMode;
    }

    /**
     * Passes the mode value straight to the player.
     */
    public void setMode(int mode) {
        TtsPlayerBase player = ttsPlayer;
        if (player != null) {
            player.mode = mode;
        }
    }

    private void onStopped(TtsPlayerBase player) {
    }

    public void setProgressFraction(float progressFraction) {
        this.progressFraction = progressFraction;
    }

    private void onTick() {
    }

    private void onCountdownTick() {
    }

    public void onVisibilityChanged(boolean visible) {

    }

    /**
     * Consumes every touch while the activity is waiting. On ACTION_UP with the panel visible, it
     * compares the raw screen coordinates with the panel bounds. For example, a panel at y 1200
     * with height 600 puts a touch at y 1000 outside, so TextDraw is told to hide the settings.
     * The event is then left unconsumed.
     */
    public boolean onTouchSettings(MotionEvent event) {
        if (activityRef.get() != null && activityRef.get().isWaiting()) {
            return true;
        } else {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (settingView != null && settingView.getVisibility() == View.VISIBLE) {
                    int[] local = new int[2];
                    settingView.getLocationOnScreen(local);
                    if (event.getRawX() < local[0]
                            || event.getRawX() > local[0] + settingView.getWidth()
                            || event.getRawY() < local[1]
                            || event.getRawY() > local[1] + settingView.getHeight()) {
                        textDraw.setListenSettingHide(true);
                    } else {
                        textDraw.setListenSettingHide(false);
                    }
                }

            }
            return false;
        }
    }

    public boolean canSwitchPage() {
        return false;
    }

    public boolean isHighlighting() {
        return false;
    }

    /**
     * Selected buttons get the select drawable. In the day skin the text colour also switches,
     * while the night skin always uses white with alpha 0x64.
     */
    public void setButtonStyle(Button button, boolean isDay, boolean isFocus) {
        if (button == null)
            return;
        if (isDay) {
            button.setBackgroundResource(isFocus ? R.drawable.dn_day_stop_time_select : R.drawable.dn_day_stop_time_nor);
            button.setTextColor(button.getResources().getColor(isFocus ? R.color.uniform_text_6 : R.color.uniform_text_2));
        } else {
            button.setBackgroundResource(isFocus ? R.drawable.dn_night_stop_time_select : R.drawable.dn_night_stop_time_nor);
            button.setTextColor(Color
                    .parseColor("#64ffffff"));
        }
    }

    /**
     * Inflates the panel on first use, refreshes the speakers and the progress, and shows the
     * remaining timer. It then makes the panel visible and clears panelHidden. An exception in the
     * try block leaves panelHidden as it was.
     */
    public void showListenPanel() {
        initViews();
        // The theme is applied right after initViews, so newly inflated views pick up the current
        // skin.
        ThemeUtil.applyTheme(settingView, AppSettings.getInstance().isDayMode() ? 0 : 1);
        TtsPlayer player = ttsPlayer ;

        if(player !=null){
            player.refreshSpeakers();
        }

        // 记录当前进度
        TextDraw textDraw = this.textDraw ;
        if(textDraw!=null){
            float fraction = textDraw.getProgressFraction();
            setProgressFraction(fraction);
        }


        try {
            refreshUi(true, false);
            updateBackground(true);
            refreshTheme();

            // 显示听书定时剩余时间
            if (activityRef.get() != null
                    && activityRef.get().getTimerSeconds() > 0) {
                showTimerRemaining(activityRef.get().getTimerSeconds());
            }

            settingView.setVisibility(View.VISIBLE);

            // 听书浮层显示
            if (textDraw != null) {
                textDraw.setListenSettingShow(true);
            }
            panelHidden = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 停止听书
    public void stopListening(boolean resetTtsMode, boolean stopTimer) {
        // Stops speech without releasing the player. Waiting indicators are cleared first, then
        // the player stops and TextDraw resets its layout, leaving play-book mode only when
        // resetTtsMode is set. stopTimer also ends ReadTracker listening time.
        if (activityRef.get() != null) {
            activityRef.get().hideWaiting();
        }
        if (textDraw != null) {
            textDraw.setWaiting(false);
        }

        if (ttsPlayer != null) {
            if (textDraw != null) {
                notifyActivity(false);
                ttsPlayer.stop();
                textDraw.resetLayout();
                if (resetTtsMode) {
                    textDraw.setPlayBookMode(false);
                }

                try {
                    textDraw.invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                readerControl.onListenStopped();
            }
        }

        if (stopTimer) {
            ReadTracker.onListenStop();
            ReadTracker.setListening(false);
        }
    }

    public boolean startListening(boolean statusBarVisible, boolean firstPlay) {
        // Returns true when speech went on or was deliberately held, and false when nothing
        // started. A player must already exist; startWithFocus creates it.
        if (ttsPlayer == null) {
            return false;
        }

        // When statusBarVisible is set and other music is playing, a player that is not in state
        // 2, 3 or 5 does not start. Instead, readerControl.onMusicActive runs 300 ms later.
        if (statusBarVisible && activityRef.get() != null) {
            AudioManager audioManager = (AudioManager) activityRef.get().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.isMusicActive()) {
                int state = ttsPlayer.getState();
                if (state != 2 && state != 3 && state != 5) {
                    if (timerHandler != null) {
                        timerHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                readerControl.onMusicActive();
                            }
                        }, 300);
                    }

                    return false;
                }
            }
        }

        // While the setting panel blocks, nothing plays but true is returned, so onCompleted stops
        // at its first check.
        if (textDraw != null && textDraw.isSettingPanelBlocking()) {
            if (exitDialog != null) {
                readerControl.setMuted(!exitDialog.isShowing());
            } else {
                readerControl.setMuted(false);
            }
            return true;
        }

        // The voice falls back from the player's current voice to the saved voice, then to the
        // first voice from TtsInitializer.
        if(ttsPlayer.getCurrentVoice() == null){
            TtsVoice voice = AppFlags.getSavedVoice();
            if(voice == null){
                voice = TtsInitializer.getVoices().get(0);
            }

            ttsPlayer.setVoice(voice);
        }
        // A new span is created once per player, and creating it puts TextDraw in play-book mode.
        TtsTextSpan span = ttsPlayer.getTextSpan();
        if (span == null) {
            span = new TtsTextSpan();
            span.reset();
            if (textDraw != null) {
                textDraw.setPlayBookMode(true);
            }
            ttsPlayer.setTextSpan(span);
        }

        if (textDraw != null) {
            // When this is not the first play and TextDraw does not hold the span: in play-book
            // mode TextDraw leaves that mode and false is returned. Otherwise the page is re-laid,
            // and MSG_TICK on ttsHandler makes onCompleted retry in 300 ms.
            if (!firstPlay && !textDraw.isSpanAttached(span)) {
                if (textDraw.isPlayBookActive()) {
                    textDraw.setPlayBookMode(false);

                    // 恢复可以翻页
                    if (textDraw != null) {
                        textDraw.resumeAutoScroll();
                    }
                    return false;
                }

                textDraw.resetLayout();
                textDraw.resetPaging(true);
                if (AppSettings.getInstance().getFlipMode() == 0) {
                    textDraw.scrollNextPage();
                } else {
                    redrawText(true);
                }
                updateProgressBar();
                ttsHandler.sendEmptyMessageDelayed(MSG_TICK,
                        300);
            } else {
                // The span is attached, or this is the first play. The title is shown, play-book
                // mode starts, MSG_STOP_CHECK is queued for 1 s and speech plays.
                notifyActivity(true);
                textDraw.setPlayBookMode(true);
                timerHandler.sendEmptyMessageDelayed(MSG_STOP_CHECK,
                        1000);
                playOrResume(true);
            }
        }

        // ReadTracker is told listening started on each path that reaches this line, including the
        // re-paging path.
        ReadTracker.onListenStart();
        ReadTracker.setListening(true);
        return true;
    }

    public void stopSpeaking() {
        TtsPlayerBase player = ttsPlayer;
        if (player != null) {
            player.stopSpeaking();
        }
    }

    // 调整屏幕亮度到黑色
    public void dimScreen() {
        // Clears the force-not-fullscreen flag, keeps the screen on, sets brightness to 0.04 and
        // shows the black cover. restoreBrightness undoes this.
        brightnessDimmed = true;
        if (activityRef.get() != null) {
            activityRef.get().getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            WindowManager.LayoutParams lp = activityRef.get().getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            lp.screenBrightness = 0.04f;
            activityRef.get().getWindow().setAttributes(lp);
            activityRef.get().findViewById(R.id.layout_black).setVisibility(
                    View.VISIBLE);
        }
    }

    // 恢复屏幕亮度
    public boolean restoreBrightness() {
        // 只有黑屏以后再恢复正常亮度
        if (brightnessDimmed) {
            // Returns true when a dim was undone and false otherwise. Brightness is handed back to
            // BrightnessRegulator rather than set to a fixed value.
            brightnessDimmed = false;
            if (activityRef.get() != null) {
                activityRef
                        .get()
                        .getWindow()
                        .addFlags(
                                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                activityRef.get().findViewById(R.id.layout_black).setVisibility(
                        View.GONE);

                BrightnessRegulator.resumeBrightness(activityRef.get());
            }
            return true;
        }
        return false;
    }

    /**
     * Returns 4 when there is no player, the same value onCompleted sets on a stop; onKeyDown
     * compares against it.
     */
    public int getPlayerState() {
        TtsPlayerBase player = ttsPlayer;
        if (player != null) {
            return player.getState();
        }
        return 4;
    }

    /**
     * With exitSelection false, refreshTimerDisplay runs first and can restart or resume speech.
     * Hiding is skipped while overlayShown is set. The tick and progress messages are removed in
     * either case.
     */
    public void hideListenPanel(boolean exitSelection) {
        if (!exitSelection)
            refreshTimerDisplay(false);
        if (!overlayShown) {
            panelHidden = true;
            if (activityRef.get() != null) {
                activityRef.get().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
            try {
                if (settingView != null) {
                    settingView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (textDraw != null) {
                textDraw.setListenSettingShow(false);

            }
        }
        if (timerHandler != null) {
            timerHandler.removeMessages(MSG_TICK);
            timerHandler.removeMessages(MSG_PROGRESS);
        }
    }

    /**
     * Called from the constructor to reset the progress and the panel flags.
     */
    public void initDefaults() {
        progressFraction = 0f; // 阅读进度
        overlayShown = false;
        panelHidden = true; // 听书面板是否隐藏
    }

    public void setTextDraw(TextDraw textDraw) {
        this.textDraw = textDraw;
    }

    /**
     * Writes seconds as minutes and seconds with no hour limit; for example, 5400 gives "90" and
     * "00". Zero or less shows the no-time text.
     */
    public void showTimerRemaining(int second) {
        if (activityRef.get() == null) {
            return;
        }
        final TextView timerText = (TextView) activityRef.get()
                .findViewById(R.id.currentTime);
        final TextView mTimerText = (TextView) activityRef
                .get().findViewById(R.id.currentTimemh);

        final TextView timerText2 = (TextView) activityRef
                .get().findViewById(R.id.currentTime2);

        try {
            if (second > 0) {
                mTimerText.setText(":");
                if (second / 60 < 10) {
                    timerText.setText("0" + second / 60);
                } else {
                    timerText.setText(String.valueOf(second / 60));
                }
                if (second % 60 < 10) {
                    timerText2.setText("0" + second % 60);
                } else {
                    timerText2.setText(String.valueOf(second % 60));
                }
            } else {
                mTimerText.setText(R.string.read_time_notime_show);
                timerText.setText("");
                timerText2.setText("");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public boolean isDayMode() {
        return dayMode;
    }

    @Override
    public void syncReaderState() {
        // Forwards to readerControl.updateState. It is called after speech starts and when the
        // player resumes.
        if (readerControl != null) {
            readerControl.updateState();
        }
    }

    public boolean isBrightnessDimmed() {
        return brightnessDimmed;
    }

    @Override
    public void resetUi() {
        // Clears settingsChanged and reapplies the skin. It is called from onReset and
        // checkResume.
        settingsChanged = false;

        applySkin();
    }

    public boolean isPanelShown() {
        return !panelHidden;
    }

    /**
     * Returning from the TTS settings shows the panel again and resumes speech that was in state 2
     * when the settings were opened.
     */
    public void onActivityResult(final int requestCode, int resultCode,
                                 final Intent data) {
        switch (requestCode) {
            case REQUEST_TTS_SETTINGS:
                showListenPanel();
                if (openedTtsSettings) {
                    try {
                        ttsPlayer.resume();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

        }
    }

    public void onTtsEvent(String event, String rate, int param) {

    }

    private boolean openedTtsSettings;

    /**
     * Releases the player with notify, detaches its callback, state listener and span, drops
     * timerHandler, and clears the listeners and TextDraw. Unlike stopListen, it leaves audio
     * focus, the timer and readerControl alone.
     */
    public void release(boolean notify) {
        TtsPlayer player = ttsPlayer;
        if (player != null) {
            player.release(notify);
            ttsPlayer.setTtsCallback(null);
            ttsPlayer.setStateListener(null);
            ttsPlayer.setTextSpan(null);
            ttsPlayer = null;
        }
        releaseHandler();

        if (completionListener != null) {
            completionListener = null;
        }

        if (readerListener != null) {
            readerListener = null;
        }

        textDraw = null;

    }

    /**
     * Any key while the panel is shown only hides it. Otherwise, back with a player not in state 4
     * hides a visible panel or stops listen mode. Other keys return false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!panelHidden) {
            hideListenPanel(false);
            return true;
        }

        if (getPlayerState() != 4 && keyCode == KeyEvent.KEYCODE_BACK) {
            if (settingView != null && settingView.getVisibility() == View.VISIBLE) {
                hideListenPanel(false);
            } else {
                stopListenAndHide();
            }
            return true;
        }
        return false;
    }

    /**
     * Shows the panel again once after resumeOnShow was set and returns true; otherwise it returns
     * false.
     */
    public boolean checkResume() {
        if (resumeOnShow) {
            resumeOnShow = false;
            resetUi();
            showListenPanel();
            return true;
        }
        return false;
    }

}
