/*
 * Builds a minimal player screen in code: onCreate works out the audio address from the intent,
 * shows it above one play/pause button and prepares a MediaPlayer asynchronously. When preparation
 * ends, onPrepared sets prepared and calls toggle, so playback starts by itself, and toggle
 * ignores presses until then. Stop requests come through RequestPlayStateReceiver, with this
 * activity as listener, and pause a playing book when they name it or no book. onDestroy
 * unregisters the receiver before releasing the player.
 */
package com.tormelin.realvoice;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.common.UrlUtil;
import com.tormelin.realvoice.receiver.RequestPlayStateReceiver;
import com.tormelin.realvoice.service.VoiceManagerService;

/**
 * Plays a voice book: the audio at KEY_URL (a path on the content server or a full address), or
 * the voice book EXTRA_VOICE_ID. One button plays and pauses; a stop request from elsewhere ends
 * it.
 */
public class RealVoiceActivity extends BaseActivity implements RequestPlayStateReceiver.StopListener {
    public static final String KEY_URL = "url";
    public static final String KEY_IS_SECOND_TYPE = "is_second_type";
    public static final String EXTRA_VOICE_ID = "voice_id";
    /** Voice book ids carry this prefix. */
    public static final String BOOK_ID_PREFIX = "voice_";
    public static final String ID_PREFIX = BOOK_ID_PREFIX;
    /** A voice edition is shelved under its book id plus this suffix. */
    public static final String VOICE_BOOK_SUFFIX = "_voice";
    /** The addresses of voice book audio end with this. */
    public static final String REAL_VOICE_URL_SUFFIX = ".mp3";

    /** What the player's menu asks for. */
    public enum MenuAction {
        PLAY, PAUSE, STOP
    }

    private MediaPlayer player;
    private boolean prepared;
    private Button playButton;
    private String bookId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(KEY_URL);
        String voiceId = getIntent().getStringExtra(EXTRA_VOICE_ID);
        // A non-empty KEY_URL wins, and an address is built from the voice id only without it.
        // Example: voice id "voice_7" with KEY_IS_SECOND_TYPE true gives "/voice/voice_7_3.mp3".
        if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(voiceId)) {
            url = String.format(VoiceManagerService.URL_FORMAT, voiceId,
                    getIntent().getBooleanExtra(KEY_IS_SECOND_TYPE, false) ? 3 : 1);
        }
        // bookId is the raw voice id, so it stays null when only KEY_URL was given, and then only
        // stop requests with a null id match.
        bookId = voiceId;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView title = new TextView(this);
        title.setText(url);
        layout.addView(title);
        playButton = new Button(this);
        playButton.setText(R.string.voice_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        layout.addView(playButton);
        setContentView(layout);
        // The layout is set before this check, so with neither extra the screen closes right after
        // creation and no player is made.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
        try {
            player.setDataSource(UrlUtil.getFullUrl(url));
            // prepared is set only here, so the button does nothing until the stream is ready, and
            // then playback starts without a press.
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    toggle();
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            finish();
        }
        RequestPlayStateReceiver.register(this, this);
    }

    private void toggle() {
        // Presses before onPrepared, or after onDestroy has cleared player, do nothing.
        if (player == null || !prepared) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
            playButton.setText(R.string.voice_play);
        } else {
            player.start();
            playButton.setText(R.string.voice_pause);
        }
    }

    @Override
    public void onStopRequested(String id) {
        // Only a playing player is paused, through toggle, so a request never resumes a paused
        // one.
        if (player != null && (id == null || id.equals(bookId)) && player.isPlaying()) {
            toggle();
        }
    }

    @Override
    protected void onDestroy() {
        RequestPlayStateReceiver.unregister(this);
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
