package com.tormelin.bookread.text.advertise;

import com.tormelin.storage.StorageManager2;

/**
 * Cold times of the reward video ads. Each watched ad starts a short cold time (type 0, the
 * button fills back); every fifth in a row starts a long one (type 1, shown as mm:ss). The state is
 * kept in the preferences so it survives restarts.
 */
public class AdvertiseController {
    public static final AdvertiseController instance = new AdvertiseController();

    private static final long SHORT_COLD = 30 * 1000L;
    private static final long LONG_COLD = 30 * 60 * 1000L;
    private static final int ADS_BEFORE_LONG_COLD = 5;

    /** A cold time: its type, its full length and when it ends (ms). */
    public static class AdvertiseState {
        public int type;
        public long total;
        public long endTime;
    }

    private AdvertiseState state;
    private int watched;

    /** Loads the stored cold time. */
    public void load() {
        StorageManager2 store = StorageManager2.getInstance();
        watched = store.getInt("ad_watched", 0);
        long end = store.getLong("ad_cold_end", 0);
        if (end > System.currentTimeMillis()) {
            state = new AdvertiseState();
            state.type = store.getInt("ad_cold_type", 0);
            state.total = state.type == 1 ? LONG_COLD : SHORT_COLD;
            state.endTime = end;
        } else {
            state = null;
        }
    }

    /** The running cold time, or null. */
    public AdvertiseState getState() {
        if (state != null && state.endTime <= System.currentTimeMillis()) {
            state = null;
        }
        return state;
    }

    /** Ms left of a long cold time, -1 when none runs. */
    public long getLongColdTimeLeft() {
        AdvertiseState s = getState();
        return s != null && s.type == 1 ? getTimeLeft(s) : -1;
    }

    /** Ms left of the cold time (0 when over). */
    public long getTimeLeft(AdvertiseState s) {
        return Math.max(0, s.endTime - System.currentTimeMillis());
    }

    /** An ad was watched to the end: the next cold time starts. */
    public void onAdWatched() {
        watched++;
        state = new AdvertiseState();
        state.type = watched % ADS_BEFORE_LONG_COLD == 0 ? 1 : 0;
        state.total = state.type == 1 ? LONG_COLD : SHORT_COLD;
        state.endTime = System.currentTimeMillis() + state.total;
        save();
    }

    /** Stores the state (the popup closes with a countdown running). */
    public void save() {
        StorageManager2 store = StorageManager2.getInstance();
        store.putInt("ad_watched", watched);
        store.putLong("ad_cold_end", state == null ? 0 : state.endTime);
        store.putInt("ad_cold_type", state == null ? 0 : state.type);
    }
}
