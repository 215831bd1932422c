/*
 * Filters media button broadcasts down to key-up events. For pause, stop, play-pause and the
 * headset hook, it asks the voice player to change its play state. Other actions, key-down events
 * and other keys are ignored.
 */
package com.tormelin.bookread.text;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.tormelin.realvoice.receiver.RequestPlayStateReceiver;

/** Headset buttons: pause, stop or play-pause stop the voice book that plays. */
public class MediaButtonReceive extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Acting only on key-up makes one press, which is a down and then an up, send one request
        // instead of two.
        if (event == null || event.getAction() != KeyEvent.ACTION_UP) {
            return;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            // The single button on a simple headset is handled like play-pause.
            case KeyEvent.KEYCODE_HEADSETHOOK:
                RequestPlayStateReceiver.request(context);
                break;
            default:
                break;
        }
    }
}
