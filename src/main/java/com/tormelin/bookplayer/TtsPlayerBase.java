package com.tormelin.bookplayer;

/**
 * A speaking player's state: 0 stopped, 1 preparing, 2 speaking, 3 paused, 4 finished. Events to
 * listeners are packed as type and code (see {@link EventCode}).
 */
public abstract class TtsPlayerBase {
    public static final int STATE_STOPPED = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_SPEAKING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_FINISHED = 4;

    /** Event ints: the type in the high 16 bits, the code in the low ones. */
    public static class EventCode {
        public static int make(int type, int code) {
            return (type << 16) | (code & 0xFFFF);
        }

        public static int getType(int event) {
            return event >>> 16;
        }

        public static int getCode(int event) {
            return event & 0xFFFF;
        }
    }

    /** The play mode the reader asked for (0 page by page). */
    public int mode;
    private volatile int state = STATE_STOPPED;
    protected PlaybackEvents.PlayerListener stateListener;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStateListener(PlaybackEvents.PlayerListener listener) {
        stateListener = listener;
    }

    protected void fireEvent(int type, int code) {
        PlaybackEvents.PlayerListener l = stateListener;
        if (l != null) {
            l.onEvent(EventCode.make(type, code));
        }
    }

    /** Speaking, preparing or paused. */
    public boolean isActive() {
        return state == STATE_SPEAKING || state == STATE_PREPARING || state == STATE_PAUSED;
    }

    public boolean isSpeaking() {
        return state == STATE_SPEAKING;
    }

    public abstract void play();

    public abstract void pause();

    public abstract void resume();

    public abstract void stop();

    /** Stops the current utterance, keeping the state for a following play. */
    public abstract void stopSpeaking();

    /** Ends the session: stops and marks the player finished. */
    public void finish() {
        stop();
        setState(STATE_FINISHED);
    }

    public abstract void release(boolean notify);
}
