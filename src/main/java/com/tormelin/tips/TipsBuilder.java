package com.tormelin.tips;

import android.app.Activity;

/** Builds the {@link Tips} of one level for an activity. */
public class TipsBuilder {

    private final Activity activity;
    private int level = TipsLevel.NECESSARY;

    public TipsBuilder(Activity activity) {
        this.activity = activity;
    }

    public TipsBuilder setLevel(int level) {
        this.level = level;
        return this;
    }

    public Tips build() {
        return new Tips(activity, level);
    }
}
