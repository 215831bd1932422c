package com.tormelin.common.view;

import com.tormelin.R;

/** Art shown while network images load. */
public class DefaultImages {

    public static int getPlaceholderResId() {
        return R.drawable.default_cover;
    }
}
