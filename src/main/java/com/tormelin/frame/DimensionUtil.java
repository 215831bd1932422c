package com.tormelin.frame;

import android.content.res.Resources;

public class DimensionUtil {

    /** Dips to whole pixels with the system display density. */
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
